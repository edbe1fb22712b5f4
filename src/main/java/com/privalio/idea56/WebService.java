/*
 * Retrofit turns each method into a GET on a path relative to the base address set in
 * MainApplication, with the arguments as query parameters, and each returns a Call that the caller
 * enqueues. The from and to strings go to the server as they are, so a malformed time comes back
 * as an error reply.
 */
package com.privalio.idea56;

import com.privalio.idea56.Model.Position;
import com.privalio.idea56.Model.Report.DeviceEvent;
import com.privalio.idea56.Model.Report.Route;
import com.privalio.idea56.Model.Report.Stops;
import com.privalio.idea56.Model.Report.Summary;
import com.privalio.idea56.Model.Report.Trip;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The tracking server's REST calls; times are sent as yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
public interface WebService {
    @GET("api/reports/route")
    Call<List<Route>> getRoute(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to);

    /**
     * An array parameter repeats the query: {1, 2} sends deviceId=1&deviceId=2.
     */
    @GET("api/reports/events")
    Call<List<DeviceEvent>> getEvent(@Query("deviceId") long[] deviceId, @Query("from") String from, @Query("to") String to);

    @GET("api/reports/stops")
    Call<List<Stops>> getStops(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to);

    @GET("api/positions")
    Call<List<Position>> getPositions(@Query("deviceId") long deviceId, @Query("id") long positionId);

    @GET("api/reports/trips")
    Call<List<Trip>> getTrip(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to);

    @GET("api/reports/summary")
    Call<List<Summary>> getSummary(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to);
}

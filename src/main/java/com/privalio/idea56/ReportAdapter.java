/*
 * Binds a list of Trip objects to rows of the list_view layout for the trip list on the report
 * screen. getView reuses recycled rows through a view holder stored in each row's tag. It formats
 * each trip's times, dates, addresses and statistics into text.
 */
package com.privalio.idea56;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.idea56.Model.Report.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter{
    Context context;
    ArrayList myList = new ArrayList();
    LayoutInflater inflater;


    public ReportAdapter(Context context, ArrayList arrayList) {
        // The caller's list is stored, not copied, so later changes to it show up after the next
        // redraw.
        myList = arrayList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to this item, so the id equals the position
        // unless an earlier element is equal to it.
        return myList.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { View view;
        MyViewHolder mViewHolder;

        // A fresh row is inflated and its views are looked up once into a holder; a recycled row
        // reuses the holder from its tag.
        if(convertView==null){

            view = inflater.inflate(R.layout.list_view, parent, false);
            mViewHolder = new MyViewHolder(view);
            view.setTag(mViewHolder);
        }
        else{
            view = convertView;
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        Trip trip = (Trip) getItem(position);
        // Uses the device's default time zone and a 12-hour clock with an AM/PM marker.
        SimpleDateFormat format_Time = new SimpleDateFormat("hh:mm a");
        String start_Time = format_Time.format(trip.getStartTime());
        String end_Time = format_Time.format(trip.getEndTime());


        SimpleDateFormat format_Date = new SimpleDateFormat("dd/MM/yyyy");
        String start_Date = format_Date.format(trip.getStartTime());
        String end_Date = format_Date.format(trip.getEndTime());



        // A missing address is shown as "Loading..." rather than left blank.
        String startAddress = trip.getStartAddress()==null ? "Loading..." : trip.getStartAddress();
        String endAddress = trip.getEndAddress()==null ? "Loading..." : trip.getEndAddress();
        // Integer division, so 1999 shows as "1 Km".
        String distance = trip.getDistance()/ 1000 + " Km";
        long duration = trip.getDuration();
        // Rounded to two decimals after the factor of 1.852, so 20 gives "37.04 Km/hr".
        String displayMaxSpeed = Math.round((float) (trip.getMaxSpeed() * 1.852) * 100)/100F + " Km/hr";
        String displayAverageSpeed = Math.round((float) (trip.getAverageSpeed() * 1.852) * 100)/100F + " Km/hr";
        // Duration is treated as milliseconds, split into whole hours and the remaining minutes.
        long diffMinutes = duration / (60 * 1000) % 60;
        long diffHours = duration / (60 * 60 * 1000);
        String showDuration = diffHours + "hr" + " " + diffMinutes + "Min";
        String tripLine = "Duração :"+showDuration+" - Velocidade Média : "+displayAverageSpeed+" - Velocidade máxima : "+displayMaxSpeed+" - Distância : "+distance;

        mViewHolder.startAddress.setText(startAddress);
        mViewHolder.endAddress.setText(endAddress);
        mViewHolder.startTime.setText(start_Time);
        mViewHolder.endTime.setText(end_Time);
        mViewHolder.startDate.setText(start_Date);
        mViewHolder.endDate.setText(end_Date);
        // The distance view holds the whole statistics line, not just the distance.
        mViewHolder.distance.setText(tripLine);

        return view;

    }


    private class MyViewHolder {
        TextView startAddress, endAddress, distance, startTime, endTime, startDate, endDate;

        public MyViewHolder(View item) {
            startAddress = item.findViewById(R.id.txtStartAddress);
            endAddress = item.findViewById(R.id.txtEndAddress);
            startTime = item.findViewById(R.id.txtStartTime);
            endTime = item.findViewById(R.id.txtEndtime);
            distance = item.findViewById(R.id.txtDistance);
            startDate = item.findViewById(R.id.txtStartDate);
            endDate = item.findViewById(R.id.txtEndDate);
         }
    }
}

/*
 * Binds each ServiceModel to a list_service row showing a formatted price, the available quantity,
 * a quantity spinner from 1 up to max_qty, an image pager that auto-advances every five seconds, a
 * selection checkbox, a detail bottom sheet and an order button. The spinner stores its pick as a
 * string in spin at the row's position. Both the spinner and the checkbox then call getItem, which
 * rebuilds item and listtotal from every checked row. getItemSelected and getTotalPrice return
 * those lists, which stay null until the first spinner pick or checkbox click. The order button
 * reads spin for its row and passes it, with the service's id, name and price, to
 * DataPemesanActivity.
 */
package com.jalvotra.hotel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.DataPemesanActivity;
import com.jalvotra.hotel.R;
import com.jalvotra.hotel.model.ServiceModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceAdapter extends ArrayAdapter<ServiceModel> {

    private Activity activity;
    private List<ServiceModel> data = new ArrayList<>();
    /**
     * Static, so each construction of a ServiceAdapter overwrites it with the newest activity's
     * inflater.
     */
    private static LayoutInflater inflater;
    public ImageLoader imageLoader;

    ArrayList<HashMap<String,String>> gbrservice = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the selected quantity per row position as a string and is sized 100 in the
     * constructor, so only positions 0 to 99 have a slot; a slot stays null until that row's
     * spinner reports a selection.
     */
    public String[] spin;
    Spinner spkamar;
    ArrayList<HashMap<String,String>> itemlist = new ArrayList<HashMap<String, String>>();
    String itemspinner;
    String itemstring;
    /**
     * Rebuilt by getItem and returned as is by getItemSelected; null until getItem first runs.
     */
    ArrayList<HashMap<String, String>> item = null;
    int maxqty;
    /**
     * Holds one subtotal per checked row, in the same order as item; null until getItem first
     * runs.
     */
    ArrayList<Integer> listtotal = null;
    /**
     * Page index for the auto-scroll; it is a single adapter field, so the timers of all rows
     * share it.
     */
    public int count = 0;

    public TabLayout indicator;
    public SlideServiceAdapter slideServiceAdapter;
    private Context mContext;
    private BottomSheetDialog popup;
    /**
     * Numeric form of the most recent spinner pick from any row.
     */
    int updatespinner;
    Timer timer;
    String stitem;


    /**
     * Both callbacks are empty; the detail sheet's behavior gets this object in the detail click
     * handler.
     */
    BottomSheetBehavior.BottomSheetCallback
            bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {}
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };

   /**
    * The superclass gets resource 0 because getView inflates list_service itself and never asks
    * the superclass for a view.
    */
   public  ServiceAdapter(Activity activity, ArrayList<ServiceModel> data){
       super(activity, 0, data);
        this.activity = activity;
        this.data = data;

       this.inflater = (LayoutInflater) this.activity
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       imageLoader = new ImageLoader(this.activity.getApplicationContext());
       spin= new String[100];

    }

    public int getCount() {
       return data.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

       View vi = convertView;
        // A recycled row keeps its inflated layout, and every widget below is still rebound for
        // the new position.
        if(convertView == null){
            vi = inflater.inflate(R.layout.list_service, null);
        }

        // Final so that the listeners and the timer task created below capture this row's model.
        final ServiceModel serviceModel = data.get(position);

        TextView txtitle = (TextView) vi.findViewById(R.id.txtitle);
        TextView txprice = (TextView) vi.findViewById(R.id.txprice);
        TextView txavailable = (TextView) vi.findViewById(R.id.txavailable);
        final TextView txdetail = (TextView) vi.findViewById(R.id.detail);
        indicator = (TabLayout) vi.findViewById(R.id.indicator);
        final CheckBox checkboxorder = (CheckBox) vi.findViewById(R.id.checkboxorder);
        final Button btnorder = (Button) vi.findViewById(R.id.btnorder);

        itemstring = "";



        // harga_service is parsed as an int, and a non-numeric value throws NumberFormatException;
        // thousands are grouped with the default locale's separator, so 1500000 becomes "Rp.
        // 1,500,000" in an English locale.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        int harga = Integer.parseInt(serviceModel.getHarga_service());
        String yourFormattedString = formatter.format(harga);
        txprice.setText("Rp. "+yourFormattedString);

        txavailable.setText(serviceModel.getMax_qty());
        txtitle.setText(serviceModel.getNama_service());
        maxqty= Integer.valueOf(serviceModel.getMax_qty());

        spkamar = (Spinner) vi.findViewById(R.id.spqty);

        final ArrayList<String> list = new ArrayList<String>();
        // Builds the choices "1" to max_qty, so max_qty "3" gives "1", "2", "3"; a max_qty of 0 or
        // less leaves the spinner empty.
        for (int n = 1; n <=(Integer.parseInt(serviceModel.getMax_qty())); n++)
        {
            list.add(Integer.toString(n));
        }

        ArrayAdapter<String> qtyAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.custom_spinner_item,list);
        spkamar.setAdapter(qtyAdapter);

        // A Spinner reports its initially shown item once after the adapter is set, so
        // spin[position] normally holds "1" before the user touches the spinner.
        spkamar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // The pick is stored under the position captured when this row was bound, and
                // getItem then recomputes the selected items and subtotals with it.
                itemspinner = parent.getItemAtPosition(i).toString();
                spin[position] = itemspinner;
                updatespinner = Integer.valueOf(itemspinner);
                getItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
       // Each row gets its own pager adapter over the model's gbr_service JSON array, replacing
       // whatever the shared field held.
       slideServiceAdapter = new SlideServiceAdapter(activity,serviceModel.getGbr_service());

        Log.d("gambaradapter",""+gbrservice);
        final ViewPager viewPager = (ViewPager) vi.findViewById(R.id.vpgservice);

        //memasukkan data ke viewpager

        viewPager.setAdapter(slideServiceAdapter);
        // Passing true makes the indicator rebuild its tabs when the pager adapter's data changes.
        indicator.setupWithViewPager(viewPager,true);

        // autoscroll the images every 5 seconds; a reused row's former timer ends, and each ends once the screen is gone
        if (vi.getTag() instanceof Timer)
            ((Timer) vi.getTag()).cancel();
        // The timer is kept in the row's tag so that a later rebind of the same view can cancel
        // it.
        timer = new Timer();
        vi.setTag(timer);
        final Timer rowTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    rowTimer.cancel();
                    return;
                }
                // A TimerTask runs on the timer's background thread, so the page change is posted
                // to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With three images, the ticks show pages 0, 1 and 2; count then reaches 3
                        // and resets, so page 0 is shown for two ticks before the cycle moves on.
                        // Because count is shared, every row's timer advances the same counter.
                        if(count < serviceModel.getGbr_service().length()){
                            viewPager.setCurrentItem(count);
                            count++;
                        }else {
                            count = 0;
                            viewPager.setCurrentItem(count);
                        }
                    }
                });
            }
        }, 5000, 5000);

        //memasukkan nilai kedalam checkbox serivce
        checkboxorder.setChecked(serviceModel.isSelected());
        // The tag carries this row's model so the click handler writes the selection to it; it is
        // the same object as data.get(position).
        checkboxorder.setTag(data.get(position));

        checkboxorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After both writes the model's selection matches the checkbox, and getItem
                // recomputes so that getItemSelected and getTotalPrice include or drop this row.
                ServiceModel taggedService =(ServiceModel) checkboxorder.getTag();
                taggedService.setSelected(checkboxorder.isChecked());
                data.get(position).setSelected(checkboxorder.isChecked());

                getItem();

            }
        });

        // Each tap builds a fresh bottom sheet and stores it in popup, which the close icon then
        // dismisses; unlike the list row, the price here shows the raw harga_service string
        // without grouping.
        txdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View viewPops = activity.getLayoutInflater().inflate(R.layout.activity_detail_service, null);
                popup = new BottomSheetDialog(activity);
                popup.setContentView(viewPops);

                // After setContentView, the content's parent is the dialog's sheet container,
                // which is the view BottomSheetBehavior.from needs.
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) viewPops.getParent());
                mBehavior.setBottomSheetCallback(bottomSheetCallback);

                final TextView txtitle = (TextView) viewPops.findViewById(R.id.txtitle);
                TextView txdeskripsi = (TextView) viewPops.findViewById(R.id.txdeskripsi);
                TextView txavailable = (TextView) viewPops.findViewById(R.id.txstok);
                TextView txsatuanpack = (TextView) viewPops.findViewById(R.id.txsatuan);
                TextView txprice = (TextView) viewPops.findViewById(R.id.txprice);
                final ViewPager imgdetailservice = (ViewPager) viewPops.findViewById(R.id.imgdetailservice);
                ImageView icclose = (ImageView) viewPops.findViewById(R.id.icclose);
                Button btnorder = (Button) viewPops.findViewById(R.id.btnorder);

                //memanggil data
                txtitle.setText(serviceModel.getNama_service());
                txdeskripsi.setText(serviceModel.getDesk_jenis());
                txavailable.setText(serviceModel.getMax_qty());
                txsatuanpack.setText(serviceModel.getSatuan_service());
                txprice.setText("Rp. "+serviceModel.getHarga_service());

                // Overwrites the shared slideServiceAdapter field with the adapter for this detail
                // view.
                slideServiceAdapter = new SlideServiceAdapter(activity,serviceModel.getGbr_service());

                imgdetailservice.setAdapter(slideServiceAdapter);
                icclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                popup.show();
            }
        });

        btnorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(activity.getApplicationContext(), DataPemesanActivity.class);
                Bundle b = new Bundle();
                // The round trip through Integer normalizes the stored quantity, so "2" stays "2";
                // if this row's slot in spin is still null, Integer.valueOf throws
                // NumberFormatException.
                String numberroom = String.valueOf(Integer.valueOf(spin[position]));

                b.putString("VAR_KODE_JENIS", serviceModel.getId_service());
                b.putString("VAR_NAMA_JENIS", serviceModel.getNama_service());
                b.putString("VAR_JML_ROOM", numberroom);
                b.putString("VAR_HARGA", serviceModel.getHarga_service());
                b.putString("TAG_ACTIVITY","service_order");
                Log.d("JML", "position:"+position+",jmlroom:"+numberroom);

                myIntent.putExtras(b);
                activity.startActivity(myIntent);
            }

        });

        LayoutInflater inflaterFooter = activity.getLayoutInflater();
        View footerButton = inflaterFooter.inflate(R.layout.button_order,null);
        Button btnOrderFooter = (Button)footerButton.findViewById(R.id.btnorder);

       return vi;
    }

    /**
     * Walks every row in data. For each row whose model is selected, it adds a map of id, name,
     * qty (taken from spin) and price to both item and itemlist, and adds qty times price to
     * listtotal. item and listtotal are replaced on each call, but itemlist is not reset here, so
     * it keeps the maps from every call. A checked row whose spin slot is null makes
     * Integer.valueOf throw.
     */
    private void getItem() {
        item = new ArrayList<>();
        Integer totalprice = 0;
        listtotal = new ArrayList<>();


        for(int i= 0; i < data.size(); i++){
            String quantity = spkamar.getSelectedItem().toString();

            if(data.get(i).isSelected() == true){
                Integer hqty = Integer.valueOf(spin[i]);
                Integer hprice = Integer.valueOf(data.get(i).getHarga_service());

                HashMap<String,String> maps = new HashMap<String, String>();
                maps.put("id",data.get(i).getId_service());

                maps.put("name",data.get(i).getNama_service());

                maps.put("qty",spin[i]);
                maps.put("price",data.get(i).getHarga_service());
                item.add(maps);
                itemlist.add(maps);


             // A per-row subtotal, not a running sum: qty "2" with harga_service "50000" adds
             // 100000, so listtotal holds one such value per checked row.
             totalprice = hqty * hprice;

                listtotal.add(totalprice);


            }
        }

        // Keeps the list's toString text.
        itemstring = String.valueOf(item);
        Log.i("spinnerselected",""+getItemSelected()+getTotalPrice());
    }

    /**
     * Returns the list given to the constructor, which is also the list the superclass adapts.
     */
    public List<ServiceModel> getAllData() {
        return data;
    }

    /**
     * Each getItem call creates new lists, so a reference obtained earlier keeps its old contents.
     */
    public ArrayList<HashMap<String, String>> getItemSelected(){
        return item;
    }

    public ArrayList<Integer>getTotalPrice(){
        return  listtotal;
    }

    /**
     * The row id is the position itself.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores a one-based quantity: spinner index 0 becomes "1", matching the choices "1" to
     * max_qty built in getView.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private int posi;

        public CustomOnItemSelectedListener(int posi){
            this.posi = posi;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Log.d("POS", String.valueOf(pos));
            spin[posi] = String.valueOf(pos + 1);
            Log.d("JMLONSelect", "posisi:"+posi+",jmlroom:"+spin[posi]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

}

/*
 * Shows an in-hotel menu whose tiles each open another activity, with a promo slide pager filled
 * from a web service. onCreate only loads the "BookingSetting" preferences. onCreateView inflates
 * fragment_ihe_menu, wires the tiles and starts getslideimg, which posts keyid to url_service plus
 * "inhotelgetinfo" in the background and builds slide maps for SlideInfoAdapter on the UI thread.
 * A Timer pages through the slides and is held in timerSlide so onDestroyView can cancel it. The
 * fragment and its inner task share the preferences, the pager and the loading text through
 * fields.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.SlideInfoAdapter;
import com.jalvotra.hotel.util.animationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment whose view is rebuilt in each onCreateView call; the inner task and its timer use
 * this instance's fields and its host activity.
 */
public class FragmentIheMenu extends Fragment {

    private static final String DEBUG_TAG = "FragmentIheMenu";
    MessageDialog msg;

    /**
     * "BookingSetting" preferences, opened in private mode in onCreate. They supply url_service
     * and keyid and receive infolist, so they must be set before onCreateView runs.
     */
    SharedPreferences SP;
    ListView listView = null;
    ViewPager Vimage,Vcek;
    TextView Vloading;
    String urlinfo;
    /**
     * The timer of the latest successful slide load, cancelled in onDestroyView; it is null if no
     * non-empty list has arrived yet.
     */
    Timer timerSlide;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        msg = new MessageDialog();
        // onCreate follows attachment, so getActivity() is available for opening the preferences.
        SP = getActivity().getSharedPreferences("BookingSetting", getActivity().MODE_PRIVATE);

    }

    /**
     * Inflates the menu, animates its blocks, binds each tile and starts the slide request. This
     * repeats on every view rebuild, each time with a fresh task.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The container is passed only for layout parameters; attachToRoot is false because the
        // fragment manager attaches the returned view.
        View vgroup = inflater.inflate(R.layout.fragment_ihe_menu, container, false);


        LinearLayout vLokasi = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_rec_area);
        LinearLayout vFasilitas = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_facility);
        LinearLayout vEvent = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_event);
        LinearLayout vservice = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_service);
        LinearLayout vGellery = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_gllery);
        LinearLayout vResto = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_restaurant);
        LinearLayout vAccess = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_access);
        LinearLayout vVoucher = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_voucher);
        LinearLayout vComment = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_comment);

        LinearLayout ll = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_layout);
        LinearLayout ll2 = (LinearLayout) vgroup.findViewById(R.id.ihe_menu_layout2);
        LinearLayout ll3 = (LinearLayout) vgroup.findViewById(R.id.relInfo);


        Vloading= (TextView) vgroup.findViewById(R.id.txtloadingpromo);
        Vimage=(ViewPager)vgroup.findViewById(R.id.vppromo);

        // REGISTERING FOR AN ANIMATION THAT WOULD FADE THE VIEWS IN
        animationView vAnimate = new animationView();
        // Both menu rows get the fade animation and relInfo gets the down animation from
        // animationView.
        vAnimate.animationFade(ll);
        vAnimate.animationFade(ll2);
        vAnimate.animationDown(ll3);


        // Every tile starts an explicit Intent built on getContext(); the restaurant and voucher
        // tiles also pass extras.
        vLokasi.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(getContext(),LokasiSekitarHotelActivity.class);
                startActivity(intent);


            }

        });

        vFasilitas.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(getContext(),FasilitasHotelListActivity.class);
                startActivity(intent);


            }


        });

        // Here the service tile opens ServiceActivity, separate from the access tile's
        // EmergencyContactActivity.
        vservice.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(getContext(),ServiceActivity.class);
                startActivity(intent);


            }

        });
        vGellery.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(getContext(),GalleryActivity.class);
                startActivity(intent);


            }

        });
        // ListPromoActivity receives the category through the extra kategori set to "fnb".
        vResto.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getContext(),ListPromoActivity.class);
                Bundle bid =new Bundle();
                bid.putString("kategori","fnb");
                intent.putExtras(bid);
                startActivity(intent);


            }

        });
        vEvent.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getContext(),TrendingEventListActivity.class);
                startActivity(intent);


            }

        });
        vComment.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getContext(),CommentActivity.class);
                startActivity(intent);


            }

        });

        // The access tile opens EmergencyContactActivity with no extras.
        vAccess.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getContext(),EmergencyContactActivity.class);
                startActivity(intent);


            }

        });
        // ValidateCheckinActivity receives activity set to "toVoucher" in its extras.
        vVoucher.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getContext(),ValidateCheckinActivity.class);
                Bundle bid =new Bundle();
                bid.putString("activity","toVoucher");
                intent.putExtras(bid);
                startActivity(intent);


            }

        });

        // url_service and "inhotelgetinfo" are joined as they are, with nothing inserted between
        // them.
        String url = this.SP.getString("url_service", "") + "inhotelgetinfo";
        // The network call runs on the task's background thread, and the result is delivered to
        // onPostExecute on the UI thread.
        new getslideimg().execute(url);


        return vgroup;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the slide timer ends with the view it moves
        if (timerSlide != null) timerSlide.cancel();
    }






    /**
     * Single-use task: it posts keyid, parses the reply into slide maps and starts the paging
     * timer. Fields such as jlist, viewPager and count carry state from onPostExecute into the
     * timer ticks.
     */
    class getslideimg extends AsyncTask<String, String, String> {

        Timer timer;
        ViewPager viewPager;
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        SlideInfoAdapter SlideInfoAdapter;
        /**
         * Page index advanced by the timer; it is only touched inside the UI-thread runnable.
         */
        int count=0;
        ArrayList<HashMap<String, String>> infoList ;

        @Override
        protected void onPreExecute() {

        }

        /**
         * A single POST with keyid as its only parameter. Exceptions are wrapped into a status
         * "exception" reply, so onPostExecute needs no separate failure path.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // quote escapes the exception text and wraps it in quotes, so the result is still
                // parseable JSON whatever the message contains.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        /**
         * Runs on the UI thread. status must be a string: "success" expects msg to be an array of
         * objects, while other values expect msg to be text.
         */
        @Override
        protected void onPostExecute(String result) {
            // the view was left before the reply came: nothing to fill, no resources to read
            if (getView() == null)
                return;
            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);
                // A fresh list per reply means the new adapter holds only the slides of this
                // response.
                infoList = new ArrayList<HashMap<String, String>>();
                if(json.getString("status").equals("success")) {

                    jlist = json.getJSONArray("msg");
                    Log.d(DEBUG_TAG, "jsonStringssssssssssssssss : " + jlist);
                    if (jlist.length() > 0)
                    {
                        // The whole array is saved as "infolist" before parsing its elements, so a
                        // bad element later does not stop it being stored. getString returns the
                        // array's JSON text here.
                        SharedPreferences.Editor ed = SP.edit();
                        ed.putString("infolist", json.getString("msg"));
                        ed.apply();
                        // Every element needs the three keys id_info_inhotel, nama_info and
                        // gbr_info; if one is absent, JSONException skips the pager setup and a
                        // dialog shows the error.
                        for(int i=0;i<jlist.length();i++)
                        {
                            JSONObject c = jlist.getJSONObject(i);
                            String idinfo=c.getString("id_info_inhotel");
                            String idname_info=c.getString("nama_info");
                            String idgbr_info=c.getString("gbr_info");


                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("id_info_inhotel", idinfo);
                            map.put("nama_info", idname_info);
                            map.put("gbr_info", idgbr_info);

                            infoList.add(map);

                        }
                        viewPager = Vimage;

                        // The adapter gets the host activity and the list of maps collected above.
                        SlideInfoAdapter = new SlideInfoAdapter(getActivity(), infoList);
                        Vimage.setVisibility(View.VISIBLE);
                        viewPager.setAdapter(SlideInfoAdapter);

                        // advance the slides every 2 seconds, wrapping back to the first one
                        timerSlide = timer = new Timer();
                        // The first tick comes 500 ms after scheduling, then one every 2000 ms on
                        // the timer thread. Storing the timer in timerSlide lets onDestroyView
                        // cancel it.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Ticks can arrive after detachment; with no activity they do
                                // nothing.
                                if(getActivity()== null)
                                    return;

                                // ViewPager changes must happen on the UI thread, so each tick
                                // posts its work there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With 2 slides the ticks show items 0 and 1; at count 2
                                        // the else branch shows item 0 and resets count, and the
                                        // following tick shows item 0 again, then 1.
                                        if(count< jlist.length()) {
                                            viewPager.setCurrentItem(count);
                                            count++;
                                        }
                                        else
                                        {
                                            count=0;
                                            viewPager.setCurrentItem(count);
                                        }
                                    }
                                });
                            }
                        },500, 2000);
                        // The loading text disappears once the pager has slides and its timer is
                        // running.
                        Vloading.setVisibility(View.GONE);
                    }else{
                        // An empty array shows the loading text and hides the pager, and no timer
                        // is created.
                        Vloading.setVisibility(View.VISIBLE);
                        Vimage.setVisibility(View.GONE);

                    }
                }
                else if(json.getString("status").equals("exception")) {
                    // Both non-success branches put msg into a dialog titled with the app name. A
                    // missing msg makes getString throw into the JSONException handler.
                    msg.MessageDialog(getActivity(), getResources().getString(R.string.app_name), json.getString("msg"));
                }
                else {
                    msg.MessageDialog(getActivity(), getResources().getString(R.string.app_name), json.getString("msg"));

                }

            } catch (JSONException e) {
                // Any JSON error, such as a reply that is not a JSON object, is logged and shown
                // in a dialog with the exception text.
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(getActivity(), getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException only goes to the log; the user sees no dialog.
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                e.printStackTrace();
            }

        }
    }
}

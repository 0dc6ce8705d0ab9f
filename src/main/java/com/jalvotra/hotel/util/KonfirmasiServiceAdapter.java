/*
 * Makes one row per ordered service showing the name, "qty x Rp. price" and the line total, qty
 * times price. qty and price are kept as text in each map and parsed to int each time a row is
 * drawn.
 */
package com.jalvotra.hotel.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvotra.hotel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/* Lists the ordered services (maps with id, name, qty, price) on the payment and invoice screens. */
public class KonfirmasiServiceAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater;

    public KonfirmasiServiceAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused; all three texts are set again below.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_konfirmasi_service, null);

        HashMap<String, String> map = data.get(position);
        int qty = Integer.parseInt(map.get("qty"));
        int harga = Integer.parseInt(map.get("price"));
        DecimalFormat formatter = new DecimalFormat("#,###,###");

        TextView txnama = (TextView) vi.findViewById(R.id.txnamaservice);
        TextView txqty = (TextView) vi.findViewById(R.id.txqtyservice);
        TextView txtotal = (TextView) vi.findViewById(R.id.txtotalservice);
        txnama.setText(map.get("name"));
        txqty.setText(qty + " x Rp. " + formatter.format(harga));
        // e.g. qty 2 at 15000 shows "2 x Rp. 15,000" and "Rp. 30,000" in a locale that groups
        // digits with commas.
        txtotal.setText("Rp. " + formatter.format(qty * harga));

        return vi;
    }
}

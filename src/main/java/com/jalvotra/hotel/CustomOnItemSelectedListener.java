/*
 * Implements OnItemSelectedListener with empty bodies, so selecting or clearing an item does
 * nothing.
 */
package com.jalvotra.hotel;

import android.view.View;
import android.widget.AdapterView;

public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }
}

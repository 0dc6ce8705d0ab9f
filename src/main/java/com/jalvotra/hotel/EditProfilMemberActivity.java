/*
 * Lets a member edit their name, contact details, gender, photo and password, then sends the
 * changes to the server. The form is filled from the "BookingSetting" preferences. Picking a photo
 * runs onActivityResult, then getResizedBitmap, then setToImageView, which keeps a compressed copy
 * in decoded. Save checks the new password, then inputPassword asks for the current one, and its
 * OK button starts updateProfil. That task builds a JSON payload, passes it through
 * DataEncryption.hashData with the stored keyid and posts it; on success it decodes the reply with
 * parseData, writes the returned member fields back to the preferences and shows the success
 * panel.
 */
package com.jalvotra.hotel;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageCustom;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.animationView;
import com.jalvotra.hotel.view.CircleTransform;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfilMemberActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "UpdateProflMember";
    /**
     * imagename shows the picked file's extension; whether its text is empty decides if a photo is
     * sent at all.
     */
    private TextView imagename, txsukses;
    private ImageView imgprofil;
    private Spinner spgender;
    private EditText ednama, edemail,edphone,edcity,ednewpass,edconnewpass, edpass;
    private AVLoadingIndicatorView loading;
    SharedPreferences sharedPreferences;
    /**
     * Filled in the background task with a data-URI string of the photo, or an empty string when
     * no photo was picked.
     */
    private String imageprofil;
    private RelativeLayout relsukses,relprofil;
    /**
     * Tracks whether the extra password fields in lintambahan are expanded.
     */
    private boolean isVisible = false;
    private MessageCustom msgsukses;
    MessageCustom msg;
    /**
     * The current-password dialog; created in inputPassword and dismissed by updateProfil when the
     * request finishes.
     */
    Dialog dialog;
    /**
     * bitmap holds the image as picked; decoded holds the resized, recompressed copy that
     * getStringImage encodes for upload.
     */
    Bitmap bitmap, decoded;
    Uri filePath;
    /**
     * Request code sent with the picker intent and checked in onActivityResult to recognise its
     * result.
     */
    int PICK_IMAGE_REQUEST = 1;
    /**
     * Used as the 0–100 compression quality; PNG output is lossless, so it only affects JPEG.
     */
    int bitmap_size = 60;
    /**
     * Derived from the picked image's MIME type; it chooses between JPEG and PNG compression and
     * fills the data-URI prefix.
     */
    private String fileExtension;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profilmember);

        // Replaces the default title with a bold, right-aligned custom TextView and turns on the
        // up arrow.
        ActionBar mActionBar = getSupportActionBar();
        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutparams);
        tv.setText("Edit Profil");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.RIGHT);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(tv);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.color.textprimary);


        msg = new MessageCustom();
        msgsukses = new MessageCustom();
        ednama = (EditText)findViewById(R.id.txnama);
        edemail  = (EditText)findViewById(R.id.txemail);
        edphone       = (EditText)findViewById(R.id.txphone);
        edcity   = (EditText)findViewById(R.id.txcity);
        ednewpass  = (EditText)findViewById(R.id.txnewpass);
        edconnewpass  = (EditText)findViewById(R.id.txconnewpass);
        imagename = (TextView)findViewById(R.id.tximagename);
        spgender = (Spinner)findViewById(R.id.spgender);
        txsukses = (TextView)findViewById(R.id.txinfo);
        relsukses =(RelativeLayout)findViewById(R.id.relsukses);
        relprofil   =(RelativeLayout)findViewById(R.id.releditprofil);
        imgprofil = (ImageView)findViewById(R.id.imgprofil);

        final LinearLayout linfirst = (LinearLayout)findViewById(R.id.linImage);
        final LinearLayout lindetail = (LinearLayout)findViewById(R.id.lindetail);
        final TextView btnbackhome = (TextView)findViewById(R.id.backhome);
        final TextView btncgpassword = (TextView)findViewById(R.id.dontchange);
        final LinearLayout lintambahan = (LinearLayout)findViewById(R.id.lintambahan);
        final RelativeLayout relbtnadd = (RelativeLayout)findViewById(R.id.relbtnadd);

        final ImageView btnchoose = (ImageView)findViewById(R.id.btnchoose);
        final Button btnsubmit = (Button)findViewById(R.id.btnsave);
        final animationView anim = new animationView();
        anim.animationFade(linfirst);
        anim.animationDown(lindetail);
        anim.animationDown(btnsubmit);


        // Fields are prefilled from the same preferences file that a successful update writes back
        // to, so the form shows the latest saved values.
        sharedPreferences = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        ednama.setText(sharedPreferences.getString("membername",""));
        edemail.setText(sharedPreferences.getString("memberemail",""));
        edphone.setText(sharedPreferences.getString("memberphone",""));
        edcity.setText(sharedPreferences.getString("membercity",""));

        // A stored literal "null" text is shown as "-" rather than the word null.
        if(sharedPreferences.getString("memberphone","").equals("null")){
            edphone.setText("-");
        }
        if(sharedPreferences.getString("membercity","").equals("null")){
            edcity.setText("-");
        }

        // When a photo URL is stored it is loaded as a centre-cropped circle through Glide;
        // otherwise an add icon invites the user to pick one.
        if (!sharedPreferences.getString("memberphoto","").equals("")&&!sharedPreferences.getString("memberphoto","").equals(null)){
            Glide.with(getApplicationContext()).load(sharedPreferences.getString("memberphoto","")).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                    .transform(new CircleTransform(getApplicationContext()))
                    .into(imgprofil);
        }else{
            imgprofil.setImageResource(R.drawable.icon_add);

        }


        // Hides the new-password fields, shows the add button again and clears both inputs, so
        // Save treats the password as unchanged because np is empty.
        btncgpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relbtnadd.setVisibility(View.VISIBLE);
                lintambahan.setVisibility(View.GONE);
                anim.animationDown(relbtnadd);
                ednewpass.getText().clear();
                edconnewpass.getText().clear();
                isVisible = false;
            }
        });


        // Opens HomeActivity without finishing, so this screen stays underneath on the back stack.
        btnbackhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfilMemberActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        // Expands the password fields with an animation, hides this button and records the
        // expanded state in isVisible.
        relbtnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isVisible){
                    lintambahan.setVisibility(View.GONE);
                    isVisible = false;
                }else if(!isVisible){
                    lintambahan.setVisibility(View.VISIBLE);
                    anim.animationDown(lintambahan);
                    relbtnadd.setVisibility(View.GONE);
                    isVisible = true;
                }
            }
        });

        // Opens the system chooser for any image type; the chosen URI comes back to
        // onActivityResult under PICK_IMAGE_REQUEST.
        btnchoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });

        // An empty new password skips all checks and goes straight to the current-password prompt.
        // Otherwise it needs at least 5 characters and must equal the confirmation: "abcd" is
        // rejected as too short, and "abcde" against "abcdf" is rejected as a mismatch.
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String np = ednewpass.getText().toString();
                String ncp = edconnewpass.getText().toString();

                if(!np.isEmpty()) {
                    if (np.length() < 5) {
                        msgsukses.MessageCustom(EditProfilMemberActivity.this, getResources().getString(R.string.app_name), "gagal", "New Password is " +
                                "very short \n Required 5 character or more");
                    } else if (!np.equals(ncp) || !(np.length() >= 5)) {
                        msgsukses.MessageCustom(EditProfilMemberActivity.this, getResources().getString(R.string.app_name), "gagal", "New password does not match");
                    } else {
                        inputPassword();
                    }
                }else{
                    inputPassword();
                }
            }
        });

        // Gender choices are "L" and "P". The spinner starts on the stored gender ("L" when none
        // is stored), and whatever is selected is sent as gender.
        ArrayList<String> arrgender = new ArrayList<String>();
        arrgender.add("L");
        arrgender.add("P");
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arrgender);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spgender.setAdapter(adapter);
        spgender.setSelection(Math.max(0, arrgender.indexOf(sharedPreferences.getString("membergender", ""))));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI is handled; a cancelled picker leaves the
        // previous photo state untouched.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            filePath = data.getData();
            // For example, image/jpeg maps to "jpg". Showing the extension in imagename later
            // serves as the signal that a photo was chosen. A type with no extension, or none at
            // all, counts as "png", the format setToImageView then compresses to.
            fileExtension = GetFileExtension(filePath);
            if (fileExtension == null) fileExtension = "png";
            Log.i("fileextension", fileExtension);
            imagename.setText(fileExtension);

            try {

                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                // Scales the longer side to 512 pixels before compressing and previewing; on
                // IOException the error is only logged and decoded keeps its earlier value.
                setToImageView(getResizedBitmap(bitmap, 512));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh dialog on each call and stores its password field in edpass so the OK handler
     * can read it.
     */
    private void inputPassword(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_password);
        // Not cancelable, so the dialog closes only through Cancel or when updateProfil finishes.
        dialog.setCancelable(false);
        dialog.show();

        edpass = (EditText)dialog.findViewById(R.id.edpass);
        edpass.getText().toString();
        final Button btncan = (Button)dialog.findViewById(R.id.btncancel);
        final Button btnyes = (Button)dialog.findViewById(R.id.btn_ok);


        btncan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty password shows an error and leaves the dialog open for another try.
                if(edpass.getText().toString().equals("")){
                    msgsukses.MessageCustom(EditProfilMemberActivity.this, getResources().getString(R.string.app_name), "gagal", "You Must Enter Password");
                }else{
                    TextView txprogress = (TextView)dialog.findViewById(R.id.progressupdate);
                    txprogress.setVisibility(View.VISIBLE);
                    // The endpoint is the stored base URL with "updateprofile" appended directly,
                    // so the stored value must already end with its path separator.
                    String url_service = sharedPreferences.getString("url_service","") + "updateprofile";
                    // The task receives the URL as urls[0] and the typed current password as
                    // urls[1], which it sends as "oldpass".
                    new updateProfil().execute(url_service, edpass.getText().toString());
                }

            }
        });
    }

    /**
     * Asks the content resolver for the URI's MIME type, then maps it to a file extension; for
     * example, image/png gives "png".
     */
    public String GetFileExtension(Uri uri) {

        ContentResolver contentResolver = getContentResolver();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        // Returning the file Extension.

        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));

    }

    /**
     * Compresses to JPEG for jpg or jpeg extensions and to PNG otherwise, then decodes the bytes
     * back into decoded. The on-screen preview is loaded separately from the original URI as a
     * circle, with icon_man shown if loading fails.
     */
    private void setToImageView(Bitmap bmp) {

        //compress image

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (fileExtension.equalsIgnoreCase("JPG")||fileExtension.equalsIgnoreCase("JPEG")){
            bmp.compress(Bitmap.CompressFormat.JPEG, bitmap_size, bytes);
        } else {
            bmp.compress(Bitmap.CompressFormat.PNG, bitmap_size, bytes);
        }

        decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes.toByteArray()));

        Glide.with(getApplicationContext()).load(filePath).asBitmap()
                .error(R.drawable.icon_man)
                .transform(new CircleTransform(this))
                .into(imgprofil);

    }

    /**
     * Keeps the aspect ratio and makes the longer side equal maxLength. For example, 2000×1000
     * (ratio 2) becomes 512×256, 1000×2000 (ratio 0.5) becomes 256×512, and a square falls to the
     * else branch as 512×512. Smaller images are scaled up the same way, so 100×50 becomes
     * 512×256.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int maxLength) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratio = (float) width / (float) height;

        if (ratio > 1) {
            width = maxLength;
            height = (int) ((float) maxLength / ratio);
        } else {
            height = maxLength;
            width = (int) ((float) maxLength * ratio);
        }

        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /**
     * Compresses again with the same format rule and prefixes "data:image/<ext>;base64,". URL_SAFE
     * uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on one line.
     */
    public String getStringImage(Bitmap bmp) {
        String base64 = "data:image/"+fileExtension+";base64,";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (fileExtension.equalsIgnoreCase("JPG")||fileExtension.equalsIgnoreCase("JPEG")){
            bmp.compress(Bitmap.CompressFormat.JPEG, bitmap_size, baos);

        } else {
            bmp.compress(Bitmap.CompressFormat.PNG, bitmap_size, baos);

        }
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = base64 + Base64.encodeToString(imageBytes, Base64.NO_WRAP | Base64.URL_SAFE);
        Log.i("encodeimagebase64 : ",encodedImage);
        return encodedImage;

    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread; the result string passes from the second to the third.
     */
    private class updateProfil extends AsyncTask<String, String, String> {

        JSONObject jrespon = null;
        JSONArray jlist = null;
        JSONObject json;
        /**
         * Holds either the raw server response or a locally built exception JSON; either way
         * onPostExecute parses it.
         */
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = (AVLoadingIndicatorView)findViewById(R.id.avi);
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {

                String idmem = sharedPreferences.getString("memberid","");
                String levelmem = sharedPreferences.getString("memberlevel","");
                String namamem = ednama.getText().toString();
                String emailmem = edemail.getText().toString();
                String phonemem = edphone.getText().toString();
                String citymem = edcity.getText().toString();
                String np = ednewpass.getText().toString();
                String ncp = edconnewpass.getText().toString();
                String gendermem = spgender.getSelectedItem().toString();
                // A photo is encoded only when the extension label is set, meaning a pick
                // succeeded; otherwise "pict" is sent as an empty string.
                if (imagename.getText().toString().isEmpty()) {
                    imageprofil = "";
                } else {
                    imageprofil = getStringImage(decoded);
                }
                Log.i("imagename",imageprofil);


                // The new and confirm passwords are sent as typed and may be empty when the
                // password is left unchanged.
                JSONObject jdata = new JSONObject();
                jdata.put("id_member", idmem);
                jdata.put("level", levelmem);
                jdata.put("nama", namamem);
                jdata.put("email", emailmem);
                jdata.put("notelp", phonemem);
                jdata.put("kota", citymem);
                jdata.put("gender", gendermem);
                jdata.put("oldpass", urls[1]);
                jdata.put("pict", imageprofil);
                jdata.put("newpass", np);
                jdata.put("confpass", ncp);
                String data = jdata.toString();

                String hash;
                // The payload is transformed with the stored keyid and its URL-safe Base64 form;
                // onPostExecute passes the same pair to parseData, so both calls depend on the
                // same stored keyid.
                DataEncryption mDataEncryption = new DataEncryption();
                hash = mDataEncryption.hashData(data, sharedPreferences.getString("keyid", "")
                        , Base64.encodeToString(sharedPreferences.getString("keyid", "").getBytes(),
                                Base64.NO_WRAP | Base64.URL_SAFE));
                if (hash.contains("+")){
                    hash.replace("+", "%2B");
                }
                Log.i("dataupdateprofil", hash);

                // Sends two form fields: keyid as stored and data holding the transformed payload,
                // posted to urls[0].
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid", sharedPreferences.getString("keyid","")));
                params.add(new BasicNameValuePair("data", hash));
                strResponse = MyWebService.callHttpRequestGeneral(urls[0], "POST", params);


            }catch (Exception e){
                e.printStackTrace();
                // Any failure becomes a status "exception" object whose "msg" carries the
                // exception text, which onPostExecute shows to the user.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            loading.hide();
            try {
                Log.d("jsonUpdateProfl : ", result);
                jrespon = new JSONObject(result);
                // On success the "msg" field is decoded and parsed as member JSON. If any expected
                // key is missing, getString throws before commit, so none of the edits are saved
                // and the parse-error branch runs.
                if (jrespon.getString("status").equals("success")){

                    dialog.dismiss();
                    String strParseData;
                    DataEncryption mDataEncryption = new DataEncryption();
                    strParseData = mDataEncryption.parseData(jrespon.getString("msg"),sharedPreferences.getString("keyid", "")
                            , Base64.encodeToString(sharedPreferences.getString("keyid", "").getBytes(),
                                    Base64.NO_WRAP | Base64.URL_SAFE));

                    json = new JSONObject(strParseData);
                    // get clean json data
                    Log.i("parseData",strParseData);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("membername", json.getString("nama_member"));
                    editor.putString("memberemail", json.getString("email_member"));
                    editor.putString("memberphone", json.getString("notelp_member"));
                    editor.putString("membergender", json.getString("gender_member"));
                    editor.putString("membercity", json.getString("kota_member"));
                    editor.putString("memberpoint", json.getString("poin_member"));
                    editor.putString("memberlevel", json.getString("level_member"));
                    editor.putString("membernoanggota", json.getString("no_anggota"));
                    editor.putString("membercardno", json.getString("no_kartu"));
                    editor.putString("memberphoto", json.getString("foto_member"));
                    // commit writes the preferences synchronously, so the next screen to read them
                    // sees the new member data.
                    editor.commit();

                    // Swaps the edit form for the success panel, which shows the server's "info"
                    // text.
                    relprofil.setVisibility(View.GONE);
                    relsukses.setVisibility(View.VISIBLE);
                    txsukses.setText(json.getString("info"));


                }
                else{
                    // Every non-success status closes the dialog and shows the server's "msg"
                    // text; the exception and other branches act the same way.
                    dialog.dismiss();
                    if (jrespon.getString("status").equals("exception"))
                    {
                        loading.hide();
                        msgsukses.MessageCustom(EditProfilMemberActivity.this, getResources().getString(R.string.app_name), "gagal",
                                jrespon.getString("msg"));
                    }
                    else {
                        loading.hide();
                        msgsukses.MessageCustom(EditProfilMemberActivity.this, getResources().getString(R.string.app_name), "gagal", jrespon.getString("msg"));
                    }
                }
            }
            catch (JSONException e){
                // Reached when the response is not valid JSON or lacks the status, msg or member
                // keys.
                dialog.dismiss();
                e.printStackTrace();
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                loading.hide();
                msgsukses.MessageCustom(EditProfilMemberActivity.this, getResources().getString(R.string.app_name), "gagal",
                        "Cannot parse data from server");
            }
            catch (NullPointerException e){
                // Reached when a null reference turns up while handling the response; the user is
                // told that no data could be fetched.
                dialog.dismiss();
                e.printStackTrace();
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msgsukses.MessageCustom(EditProfilMemberActivity.this, getResources().getString(R.string.app_name), "gagal",
                        "Cannot get data from server");
                loading.hide();

            }
        }

    }

    /**
     * Asks for confirmation before leaving. Yes finishes this screen and opens HomeActivity with a
     * zoom transition; No only closes the dialog and keeps the edits.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("Discard change ? ")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditProfilMemberActivity.this.finish();
                        Intent intent = new Intent(EditProfilMemberActivity.this, HomeActivity.class);
                        startActivity(intent);
                        Animatoo.animateZoom(EditProfilMemberActivity.this);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}

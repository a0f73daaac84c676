/*
 * Shows an existing parcel and saves the user's edits to the server. onCreate requires a Parcel in
 * the "parcel" intent extra and fills the tracking number label and the content and sender fields
 * from it. The save menu action builds a JSON body from the parcel's unchanged tracking number and
 * courier id plus the edited sender and content text. It sends that body as an HTTP PUT, and
 * EditParcelSaveCallback handles the response asynchronously. The parcel field is set in onCreate
 * and read again at save time, so onCreate must have run before any menu action.
 */
package com.ixbetia.parceltrack.activities;

import com.ixbetia.parceltrack.app.ApiHost;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ixbetia.parceltrack.databinding.ActivityEditParcelBinding;
import app.tracker.core.network.EditParcelSaveCallback;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.fragments.LoginFragment;
import com.ixbetia.parceltrack.model.Parcel;
import com.ixbetia.parceltrack.model.User;

import java.io.Serializable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class EditParcelActivity extends AppCompatActivity  {

   public ActivityEditParcelBinding binding;
   public Parcel parcel;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_parcel);
      // A missing extra and an extra of some other type both become null here, so onCreate throws
      // NullPointerException instead of showing empty fields.
      Serializable parcelExtra = this.getIntent().getSerializableExtra("parcel");
      if (!(parcelExtra instanceof Parcel)) {
         parcelExtra = null;
      }

      Parcel intentParcel = (Parcel) parcelExtra;
      if (intentParcel == null) {
         throw new NullPointerException();
      }

      this.parcel = intentParcel;
      TextView trackingNumberView = this.binding.tvTrackingNumber;
      // The tracking number is shown as a label, not an editable field, and the save request sends
      // the parcel's stored value.
      trackingNumberView.setText(this.parcel.getTracking_number());

      EditText contentView = this.binding.etContent;
      Editable.Factory editableFactory = Editable.Factory.getInstance();
      contentView.setText(editableFactory.newEditable(this.parcel.getContent()));

      EditText senderView = this.binding.etSender;
      editableFactory = Editable.Factory.getInstance();
      // This requires a non-null sender; calling getName on a null sender would throw during
      // onCreate.
      senderView.setText(editableFactory.newEditable(this.parcel.getSender().getName()));

      // A support action bar is required.
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar == null) {
         throw new NullPointerException();
      }

      ColorDrawable background = new ColorDrawable(Color.parseColor("#3D95D2"));
      actionBar.setBackgroundDrawable(background);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.parceledit_actions, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      try {
         if (item == null) {
            throw new NullPointerException();
         }
         // Only the save item sends a request. Every item, including this one, is still passed to
         // the superclass, and its result is returned.
         if(item.getItemId() == R.id.action_saveedit) {
            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("tracking_number", this.parcel.getTracking_number());

            jsonObject.put("courier", this.parcel.getCourier_id());

            EditText senderView = this.binding.etSender;
            jsonObject.put("sender", senderView.getText());

            EditText contentView = this.binding.etContent;
            jsonObject.put("content", contentView.getText());

            RequestBody requestBody = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, jsonObject.toString());

            String userId = User.Companion.getStoredUserId();

            Request.Builder requestBuilder = new Request.Builder();

            StringBuilder url = new StringBuilder();
            // Example: with identifier 42 and stored user id 7, the request goes to base +
            // "/api/v3/parcels/42?user_id=7".
            url.append(ApiHost.base() + "/api/v3/parcels/");
            url.append(this.parcel.getIdentifier());
            url.append("?user_id=");
            url.append(userId);

            Request request = requestBuilder.url(url.toString()).put(requestBody).build();

            // enqueue returns at once, so the menu handler does not wait for the save. The
            // Firebase Performance wrapper records the call's network metrics, and
            // EditParcelSaveCallback, which holds this activity, receives the response.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new EditParcelSaveCallback(this));
         }

         return super.onOptionsItemSelected(item);
      } catch (Throwable thrown) {
         // Any failure, including the checked JSONException that JSONObject.put declares, is
         // rethrown unchanged.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions (such as JSONException) without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

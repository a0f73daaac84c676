/*
 * Collects a tracking number, courier, sender and content for a new parcel and posts them to the
 * server. Typing a tracking number of at least eight characters while no courier is chosen sends a
 * courier search, and NewParcelSearchCallback handles the result. The courier picker opens
 * CourierselectionFragment; because this activity implements its listener, onCourierSelected
 * receives the choice and stores it in selectedCourier. The save action requires both a non-empty
 * tracking number and selectedCourier, then sends a JSON body as a POST that NewParcelSaveCallback
 * answers asynchronously. selectedCourier is the state these paths share: once it is set, further
 * typing no longer triggers searches.
 */
package com.ixbetia.parceltrack.activities;

import com.ixbetia.parceltrack.app.ApiHost;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixbetia.parceltrack.databinding.ActivityNewparcelBinding;
import app.tracker.core.network.NewParcelSaveCallback;
import app.tracker.core.network.NewParcelSearchCallback;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.api.CourierNames;
import com.ixbetia.parceltrack.fragments.CourierselectionFragment;
import com.ixbetia.parceltrack.fragments.LoginFragment;
import com.ixbetia.parceltrack.model.User;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class NewParcelActivity extends AppCompatActivity implements CourierselectionFragment.CourierselectionListener {

   public static final int DEFAULT_REQUEST = 0;
   public ActivityNewparcelBinding binding;
   /**
    * Holds the courier id, which onCourierSelected sets. While it is null, every edit that leaves
    * eight or more characters sends another search, and saving is refused.
    */
   public String selectedCourier;
   /**
    * Maps view id to View and is created lazily by findCachedView on its first call.
    */
   public HashMap viewCache;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.binding = DataBindingUtil.setContentView(this, R.layout.activity_newparcel);

      // Each click creates and shows a new dialog instance under the tag
      // "fragment_courierselection".
      this.binding.courierPicker.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            NewParcelActivity activity = NewParcelActivity.this;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            CourierselectionFragment dialog = new CourierselectionFragment();
            dialog.show(fragmentManager, "fragment_courierselection");
         }
      });

      EditText trackingNumberView = this.binding.etTrackingNumber;
      TextWatcher trackingNumberWatcher = new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            EditText trackingNumberInput = NewParcelActivity.this.binding.etTrackingNumber;
            CharSequence trackingNumber = trackingNumberInput.getText();
            // Example: typing the eighth character of "12345678" with no courier chosen fires a
            // search. Each further keystroke fires another search, while seven characters fire
            // none.
            if (trackingNumber.length() >= 8 && NewParcelActivity.this.selectedCourier == null) {
               // Ask the server which courier matches the entered tracking number
               NewParcelActivity activity = NewParcelActivity.this;
               Request.Builder requestBuilder = new Request.Builder();
               EditText searchInput = activity.binding.etTrackingNumber;
               // Uri.encode escapes the typed text, so spaces or reserved characters cannot break
               // the query string.
               requestBuilder.url(ApiHost.base() + "/api/v3/couriers/async?q="
                       + Uri.encode(String.valueOf(searchInput.getText())));
               Request request = requestBuilder.build();
               // The response arrives through NewParcelSearchCallback, which holds this activity,
               // after afterTextChanged has already returned.
               FirebasePerfOkHttpClient.enqueue(new OkHttpClient().newCall(request), new NewParcelSearchCallback(activity));
            }

         }
      };
      trackingNumberView.addTextChangedListener(trackingNumberWatcher);
      // The prefilled number is set after the watcher is attached. A prefilled number of eight or
      // more characters therefore starts a courier search as soon as the activity is created.
      if (this.getIntent().getStringExtra("tracking_number") != null) {
         this.binding.etTrackingNumber.setText(Editable.Factory.getInstance().newEditable(this.getIntent().getStringExtra("tracking_number")));
      }

      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar == null) {
         throw new NullPointerException();
      }

      ColorDrawable background = new ColorDrawable(Color.parseColor("#3D95D2"));
      actionBar.setBackgroundDrawable(background);
   }

   @Override
   public void onCourierSelected(DialogFragment dialog, String courierId) {
      // The dialog is dismissed before the id is stored and the field updated.
      dialog.dismiss();
      this.selectedCourier = courierId;
      // The display name comes from CourierNames.courierName. It is written into etDummyCourier,
      // which is looked up through findCachedView rather than through the binding.
      EditText dummyCourierView = (EditText) this.findCachedView(R.id.etDummyCourier);
      dummyCourierView.setText(Editable.Factory.getInstance().newEditable(CourierNames.courierName(courierId)));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.newparcel_actions, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      try {
         if (item == null) {
            throw new NullPointerException();
         }
         if(item.getItemId() == R.id.action_favorite) {
            System.out.print("action bar button pressed");

            EditText trackingNumberView = this.binding.etTrackingNumber;
            CharSequence trackingNumber = trackingNumberView.getText();
            // An empty tracking number or a missing courier shows a toast and returns without
            // sending anything. Only the length is checked, so a tracking number made only of
            // spaces passes.
            if (trackingNumber.length() == 0 || this.selectedCourier == null) {
               Toast.makeText(this, "Please enter a tracking number and choose a carrier", Toast.LENGTH_SHORT).show();
               return super.onOptionsItemSelected(item);
            }

            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObject = new JSONObject();

            EditText trackingNumberInput = this.binding.etTrackingNumber;
            jsonObject.put("tracking_number", trackingNumberInput.getText());
            jsonObject.put("courier", selectedCourier);

            EditText senderView = this.binding.etSender;
            jsonObject.put("sender", senderView.getText());

            EditText contentView = this.binding.etContent;
            jsonObject.put("content", contentView.getText());
            // Every parcel created from this screen is marked with added_method "app".
            jsonObject.put("added_method", "app");

            RequestBody requestBody = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, jsonObject.toString());

            String userId = User.Companion.getStoredUserId();

            Request.Builder requestBuilder = new Request.Builder();

            // Example: with stored user id 7, the request goes to base +
            // "/api/v3/parcels?user_id=7". Unlike an edit, the path has no parcel identifier and
            // the method is POST.
            Request request = requestBuilder.url(
                    ApiHost.base() + "/api/v3/parcels?user_id="
                            + userId).post(requestBody).build();

            // enqueue returns immediately; NewParcelSaveCallback receives this activity and
            // handles the server's answer.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new NewParcelSaveCallback(this));
         }

         return super.onOptionsItemSelected(item);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }


   /**
    * findViewById runs only on the first request for an id, and later calls reuse the stored view.
    * If the lookup returns null, that null is stored too, but it counts as a miss, so the next
    * call for the same id searches again.
    */
   public View findCachedView(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View) this.viewCache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   // Rethrows checked exceptions (such as JSONException) without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets the compiler treat the throw as unchecked, while the exception
      // object itself is rethrown as it is.
      throw (T) thrown;
   }
}

/*
 * Maps layout resource ids to data binding classes. The static block fills layoutIds once,
 * translating each R.layout id into a local index from 1 to 20. getDataBinder switches on that
 * index, checks the root view's tag against the expected "layout/<name>_0" string, and constructs
 * the matching binding with the given component and view. collectDependencies returns one further
 * mapper from the data binding library for the framework to consult alongside this one. After the
 * static block, layoutIds is only read, so every lookup sees the same twenty entries.
 */
package com.ixbetia.parceltrack;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixbetia.parceltrack.databinding.ActivityEditParcelBinding;
import com.ixbetia.parceltrack.databinding.ActivityMainBinding;
import com.ixbetia.parceltrack.databinding.ActivityNewparcelBinding;
import com.ixbetia.parceltrack.databinding.FragmentAccountBinding;
import com.ixbetia.parceltrack.databinding.FragmentAccountDetailsBinding;
import com.ixbetia.parceltrack.databinding.FragmentArchiveBinding;
import com.ixbetia.parceltrack.databinding.FragmentClipboardBinding;
import com.ixbetia.parceltrack.databinding.FragmentCourierselectionBinding;
import com.ixbetia.parceltrack.databinding.FragmentFeedbackBinding;
import com.ixbetia.parceltrack.databinding.FragmentImpressumBinding;
import com.ixbetia.parceltrack.databinding.FragmentInboxBinding;
import com.ixbetia.parceltrack.databinding.FragmentInboxPromoBinding;
import com.ixbetia.parceltrack.databinding.FragmentLoginBinding;
import com.ixbetia.parceltrack.databinding.FragmentParcellistBinding;
import com.ixbetia.parceltrack.databinding.FragmentPasswordResetBinding;
import com.ixbetia.parceltrack.databinding.FragmentPremiumBinding;
import com.ixbetia.parceltrack.databinding.FragmentPrivacypolicyBinding;
import com.ixbetia.parceltrack.databinding.FragmentPushBinding;
import com.ixbetia.parceltrack.databinding.FragmentRatingPopupBinding;
import com.ixbetia.parceltrack.databinding.FragmentSignupBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so
   * getDataBinder can treat 0 as "not one of these layouts".
   */
  final static class LayoutId {

    /**
     * Indices run without gaps from 1 to 20. Adding a layout needs three matching edits: a new
     * index here, a put in the static block and a case in getDataBinder.
     */
    static final int activity_edit_parcel = 1;

    static final int activity_main = 2;

    static final int activity_newparcel = 3;

    static final int fragment_account = 4;

    static final int fragment_account_details = 5;

    static final int fragment_archive = 6;

    static final int fragment_clipboard = 7;

    static final int fragment_courierselection = 8;

    static final int fragment_feedback = 9;

    static final int fragment_impressum = 10;

    static final int fragment_inbox = 11;

    static final int fragment_inbox_promo = 12;

    static final int fragment_login = 13;

    static final int fragment_parcellist = 14;

    static final int fragment_password_reset = 15;

    static final int fragment_premium = 16;

    static final int fragment_privacypolicy = 17;

    static final int fragment_push = 18;

    static final int fragment_rating_popup = 19;

    static final int fragment_signup = 20;
  }

  /**
   * Keyed by R.layout resource id, valued by a LayoutId index. The initial capacity of 20 matches
   * the twenty puts below, so the array does not need to grow while it is filled.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(20);

  static {
    // Each put pairs a resource id with its index. If a layout is left out here, getDataBinder
    // returns null for it even when a case exists in the switch.
    layoutIds.put(R.layout.activity_edit_parcel, LayoutId.activity_edit_parcel);
    layoutIds.put(R.layout.activity_main, LayoutId.activity_main);
    layoutIds.put(R.layout.activity_newparcel, LayoutId.activity_newparcel);
    layoutIds.put(R.layout.fragment_account, LayoutId.fragment_account);
    layoutIds.put(R.layout.fragment_account_details, LayoutId.fragment_account_details);
    layoutIds.put(R.layout.fragment_archive, LayoutId.fragment_archive);
    layoutIds.put(R.layout.fragment_clipboard, LayoutId.fragment_clipboard);
    layoutIds.put(R.layout.fragment_courierselection, LayoutId.fragment_courierselection);
    layoutIds.put(R.layout.fragment_feedback, LayoutId.fragment_feedback);
    layoutIds.put(R.layout.fragment_impressum, LayoutId.fragment_impressum);
    layoutIds.put(R.layout.fragment_inbox, LayoutId.fragment_inbox);
    layoutIds.put(R.layout.fragment_inbox_promo, LayoutId.fragment_inbox_promo);
    layoutIds.put(R.layout.fragment_login, LayoutId.fragment_login);
    layoutIds.put(R.layout.fragment_parcellist, LayoutId.fragment_parcellist);
    layoutIds.put(R.layout.fragment_password_reset, LayoutId.fragment_password_reset);
    layoutIds.put(R.layout.fragment_premium, LayoutId.fragment_premium);
    layoutIds.put(R.layout.fragment_privacypolicy, LayoutId.fragment_privacypolicy);
    layoutIds.put(R.layout.fragment_push, LayoutId.fragment_push);
    layoutIds.put(R.layout.fragment_rating_popup, LayoutId.fragment_rating_popup);
    layoutIds.put(R.layout.fragment_signup, LayoutId.fragment_signup);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper from the data binding library is the only dependency returned.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.fragment_login yields 13 and reaches the fragment_login case. Any layout
    // id absent from the table yields 0 and skips straight to the final return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be mapped. A mapped layout whose root
      // view has no tag fails with a RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only one exact tag string. Any other non-null tag throws
      // IllegalArgumentException naming both the layout and the received tag, so a view is never
      // bound by a class built for a different layout.
      switch(localizedLayoutId) {
        case LayoutId.activity_edit_parcel: {
          if ("layout/activity_edit_parcel_0".equals(tag)) {
            // The binding is created from the supplied component and root view; the tag check
            // above is the only validation done before construction.
            return new ActivityEditParcelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_parcel is invalid. Received: " + tag);
        }
        case LayoutId.activity_main: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case LayoutId.activity_newparcel: {
          if ("layout/activity_newparcel_0".equals(tag)) {
            return new ActivityNewparcelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_newparcel is invalid. Received: " + tag);
        }
        case LayoutId.fragment_account: {
          if ("layout/fragment_account_0".equals(tag)) {
            return new FragmentAccountBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account is invalid. Received: " + tag);
        }
        case LayoutId.fragment_account_details: {
          if ("layout/fragment_account_details_0".equals(tag)) {
            return new FragmentAccountDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_details is invalid. Received: " + tag);
        }
        case LayoutId.fragment_archive: {
          if ("layout/fragment_archive_0".equals(tag)) {
            return new FragmentArchiveBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_archive is invalid. Received: " + tag);
        }
        case LayoutId.fragment_clipboard: {
          if ("layout/fragment_clipboard_0".equals(tag)) {
            return new FragmentClipboardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_clipboard is invalid. Received: " + tag);
        }
        case LayoutId.fragment_courierselection: {
          if ("layout/fragment_courierselection_0".equals(tag)) {
            return new FragmentCourierselectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_courierselection is invalid. Received: " + tag);
        }
        case LayoutId.fragment_feedback: {
          if ("layout/fragment_feedback_0".equals(tag)) {
            return new FragmentFeedbackBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feedback is invalid. Received: " + tag);
        }
        case LayoutId.fragment_impressum: {
          if ("layout/fragment_impressum_0".equals(tag)) {
            return new FragmentImpressumBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_impressum is invalid. Received: " + tag);
        }
        case LayoutId.fragment_inbox: {
          if ("layout/fragment_inbox_0".equals(tag)) {
            return new FragmentInboxBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_inbox is invalid. Received: " + tag);
        }
        case LayoutId.fragment_inbox_promo: {
          if ("layout/fragment_inbox_promo_0".equals(tag)) {
            return new FragmentInboxPromoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_inbox_promo is invalid. Received: " + tag);
        }
        case LayoutId.fragment_login: {
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case LayoutId.fragment_parcellist: {
          if ("layout/fragment_parcellist_0".equals(tag)) {
            // Example: a view tagged "layout/fragment_parcellist_0" with layout id
            // R.layout.fragment_parcellist passes the check, while the same view paired with
            // R.layout.fragment_login throws.
            return new FragmentParcellistBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_parcellist is invalid. Received: " + tag);
        }
        case LayoutId.fragment_password_reset: {
          if ("layout/fragment_password_reset_0".equals(tag)) {
            return new FragmentPasswordResetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_password_reset is invalid. Received: " + tag);
        }
        case LayoutId.fragment_premium: {
          if ("layout/fragment_premium_0".equals(tag)) {
            return new FragmentPremiumBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_premium is invalid. Received: " + tag);
        }
        case LayoutId.fragment_privacypolicy: {
          if ("layout/fragment_privacypolicy_0".equals(tag)) {
            return new FragmentPrivacypolicyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_privacypolicy is invalid. Received: " + tag);
        }
        case LayoutId.fragment_push: {
          if ("layout/fragment_push_0".equals(tag)) {
            return new FragmentPushBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_push is invalid. Received: " + tag);
        }
        case LayoutId.fragment_rating_popup: {
          if ("layout/fragment_rating_popup_0".equals(tag)) {
            return new FragmentRatingPopupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rating_popup is invalid. Received: " + tag);
        }
        case LayoutId.fragment_signup: {
          if ("layout/fragment_signup_0".equals(tag)) {
            return new FragmentSignupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signup is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from layoutIds, because each of the twenty cases either
    // returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; when the layout is mapped and that tag is null, a
      // RuntimeException is thrown.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}

/*
 * Turns fragment and activity classes into readable screen names and reports them to Google
 * Analytics through EasyTracker, and forwards activity start and stop events to the same tracker.
 * One shared instance comes from getInstance, which fills the class-name map only on the first
 * call but replaces the stored context on every call. sendTrackerFrgmentScreenName looks the class
 * up in that map and sends an app view hit only when a name is found, so unmapped classes produce
 * no hit at all. The start and stop methods use the activity they are given rather than the stored
 * context.
 */
package com.ralvibex.glideutilities.googleanalytics;

import android.app.Activity;
import android.content.Context;

import com.ralvibex.glideutilities.WebViewActivity;
import com.ralvibex.glideutilities.fragments.AccountSelectionFragment;
import com.ralvibex.glideutilities.fragments.AddPaymentCardFragment;
import com.ralvibex.glideutilities.fragments.AddThirdPartyCardFragment;
import com.ralvibex.glideutilities.fragments.FlashVideoFragment;
import com.ralvibex.glideutilities.fragments.LoggingFragment;
import com.ralvibex.glideutilities.fragments.LoggingSelectionFragment;
import com.ralvibex.glideutilities.fragments.MultisiteDashboardFragment;
import com.ralvibex.glideutilities.fragments.MyAccountFragment;
import com.ralvibex.glideutilities.fragments.MyBillsFragment;
import com.ralvibex.glideutilities.fragments.MyHouseFragment;
import com.ralvibex.glideutilities.fragments.MyHousePayNowFragment;
import com.ralvibex.glideutilities.fragments.MyTicketsFragment;
import com.ralvibex.glideutilities.fragments.PortfolioFragment;
import com.ralvibex.glideutilities.fragments.RecoverPasswordFragment;
import com.ralvibex.glideutilities.fragments.ResetPassowordFragment;
import com.ralvibex.glideutilities.fragments.SignupAboutYouFragment;
import com.ralvibex.glideutilities.fragments.SignupAddTenatFragment;
import com.ralvibex.glideutilities.fragments.SignupCreateYourAccountFragment;
import com.ralvibex.glideutilities.fragments.SignupCustomPackageFragment;
import com.ralvibex.glideutilities.fragments.SignupExistingOrderFragment;
import com.ralvibex.glideutilities.fragments.SignupFeedBackFragment;
import com.ralvibex.glideutilities.fragments.SignupGetQuoteFragment;
import com.ralvibex.glideutilities.fragments.SignupPayforYourShareFragment;
import com.ralvibex.glideutilities.fragments.SignupPropertyAddressFragment;
import com.ralvibex.glideutilities.fragments.SignupReviewYourOrderFragment;
import com.ralvibex.glideutilities.fragments.SignupSelectAddressFragment;
import com.ralvibex.glideutilities.fragments.SignupSelectPackageFragment;
import com.ralvibex.glideutilities.fragments.SignupSelectionFragment;
import com.ralvibex.glideutilities.fragments.SignupTermsConditionsFragment;
import com.ralvibex.glideutilities.fragments.SignupWhereYouLiveFragment;
import com.ralvibex.glideutilities.fragments.TenantDashboardFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class GlideGoogleAnalytic {

    /**
     * Created lazily by the first getInstance call and then kept for the life of the process, so
     * the map is built once.
     */
    private static GlideGoogleAnalytic instance = null;

    /**
     * The first call builds the instance and loads the map; later calls reuse it. Passing a null
     * context on the first call still builds the map, but later screen sends would then use that
     * null context.
     */
    public static GlideGoogleAnalytic getInstance(Context context_){
        if(instance == null){
            instance = new GlideGoogleAnalytic();
            instance.context = context_;
            instance.loadFragmentNameMap();
        }
        // Runs on every call, not just the first, so screen-name sends always use the context from
        // the most recent caller.
        instance.context = context_;

        return instance;
    }

    /**
     * Looks the class up by Class.getName(), the fully qualified name the map is keyed on. For
     * example, passing MyBillsFragment.class sets the screen name to "MyBills screen" and sends
     * one hit, while a class missing from the map sends nothing.
     */
    public void sendTrackerFrgmentScreenName(Class<?> class_){

        String viewName = viewMap.get(class_.getName());

        // A null lookup means the class was never registered, so the hit is skipped.
        if(viewName != null){
            EasyTracker easyTracker = EasyTracker.getInstance(context);

            // Set the screen name ("&cd"), then send an app view hit.
            easyTracker.set("&cd", viewName);

            // A value set with set() stays on the tracker, so later hits keep this screen name
            // until another call replaces it.
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Hands the activity straight to EasyTracker.activityStart; pair it with
     * sendTrackerActivityStop for the same activity so the tracker sees both lifecycle edges.
     */
    public void sendTrackerActivityLoad(Activity activity){
        EasyTracker easyTracker = EasyTracker.getInstance(activity);
        easyTracker.activityStart(activity);
    }

    public void sendTrackerActivityStop(Activity activity){
        EasyTracker easyTracker = EasyTracker.getInstance(activity);
        easyTracker.activityStop(activity);
    }

    /**
     * Holds the context from the latest getInstance call; sendTrackerFrgmentScreenName uses it to
     * obtain the tracker.
     */
    Context context;

    /**
     * Keys are fully qualified class names and values are screen names, so a lookup matches only
     * the exact class, not a subclass.
     */
    HashMap<String, String> viewMap = new HashMap<String, String>();

    /**
     * Runs once, from the first getInstance call. Each key is built with getName() so that it
     * matches the lookup in sendTrackerFrgmentScreenName.
     */
    private void loadFragmentNameMap(){
        // An activity is mapped here alongside the fragments, so passing WebViewActivity.class to
        // the screen-name send also reports "Web View".
        viewMap.put(WebViewActivity.class.getName(), "Web View");
        viewMap.put(LoggingSelectionFragment.class.getName(), "Login type selection screen");
        viewMap.put(LoggingFragment.class.getName(), "Login screen");
        viewMap.put(AccountSelectionFragment.class.getName(), "Account selection screen");
        viewMap.put(MultisiteDashboardFragment.class.getName(), "Multisite dashboard screen");
        viewMap.put(TenantDashboardFragment.class.getName(), "Tenant dashboard screen");
        viewMap.put(MyAccountFragment.class.getName(), "MyAccount screen");
        viewMap.put(PortfolioFragment.class.getName(), "Portfolio screen");
        viewMap.put(MyHouseFragment.class.getName(), "MyHouse screen");
        viewMap.put(MyBillsFragment.class.getName(), "MyBills screen");
        viewMap.put(MyTicketsFragment.class.getName(), "MyTickets screen");
        viewMap.put(MyHousePayNowFragment.class.getName(), "Payment screen");
        // Names from here down carry a "Signup:" prefix, which groups these screens under one
        // heading in the reports.
        viewMap.put(FlashVideoFragment.class.getName(), "Signup: Video screen");
        viewMap.put(SignupAboutYouFragment.class.getName(), "Signup: Introduce yourself screen");
        viewMap.put(SignupPropertyAddressFragment.class.getName(), "Signup: Tell us about your house screen");
        viewMap.put(SignupSelectAddressFragment.class.getName(), "Signup: Select your address screen");
        viewMap.put(SignupWhereYouLiveFragment.class.getName(), "Signup: Where you live screen");
        viewMap.put(SignupSelectPackageFragment.class.getName(), "Signup: Select package screen");
        viewMap.put(SignupGetQuoteFragment.class.getName(), "Signup: Your quote screen");
        viewMap.put(SignupCustomPackageFragment.class.getName(), "Signup: Choose the services you want screen");
        viewMap.put(SignupTermsConditionsFragment.class.getName(), "Signup: Terms and conditions screen");
        viewMap.put(SignupSelectionFragment.class.getName(), "Signup: Sign up type selection screen");
        viewMap.put(SignupCreateYourAccountFragment.class.getName(), "Signup: Create your account screen");
        viewMap.put(SignupAddTenatFragment.class.getName(), "Signup: Add tenant screen");
        viewMap.put(SignupReviewYourOrderFragment.class.getName(), "Signup: Review your order screen");
        viewMap.put(SignupPayforYourShareFragment.class.getName(), "Signup: Pay for your share screen");
        // These two card screens are reported under the Signup prefix even though their class
        // names do not mention signup.
        viewMap.put(AddPaymentCardFragment.class.getName(), "Signup: Add payment card screen");
        viewMap.put(AddThirdPartyCardFragment.class.getName(), "Signup: Add the bill payer screen");
        viewMap.put(SignupFeedBackFragment.class.getName(), "Signup: Signup feedback screen");
        viewMap.put(SignupExistingOrderFragment.class.getName(), "Signup: Invited tenant code screen");
        // The two password screens have no prefix, so they report apart from the signup flow.
        viewMap.put(RecoverPasswordFragment.class.getName(), "Forgot password screen");
        viewMap.put(ResetPassowordFragment.class.getName(), "Password recovery screen");
    }
}

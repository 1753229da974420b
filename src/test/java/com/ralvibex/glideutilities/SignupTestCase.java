package com.ralvibex.glideutilities;

import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** The sign-up tests' views of LoggingActivity (or of a dialog, while root is set) and their way to About you. */
public abstract class SignupTestCase extends AppTestCase {
    protected LoggingActivity a;
    protected View root;

    protected View view(int id) {
        return (root != null ? root : a.getWindow().getDecorView()).findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void waitView(int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
    }

    /** Starts the app and goes from the intro video to About you. */
    protected void openAboutYou() throws Exception {
        a = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        click(R.id.btn_join);
        waitView(R.id.play_btn);
        click(R.id.next);
        waitView(R.id.first_name);
    }

    protected void aboutYou(String email, String phone) {
        type(R.id.first_name, "Sam");
        type(R.id.last_name, "O'Neill");
        type(R.id.email_address, email);
        type(R.id.telephone_number, phone);
        click(R.id.next);
    }
}

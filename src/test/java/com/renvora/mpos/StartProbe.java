/*
 * Runs the app's start once against a local ServerStandIn and prints each screen, dialog, toast
 * and host message as the host reports it. AppHost names the launcher activity and launches it.
 * The host then runs under a condition that never holds, so the app goes on by itself until the
 * run ends, and the screen in front is named. Printer is the host's listener and walks each view
 * tree depth first. The server is stopped in finally, also when the start throws.
 */
package com.renvora.mpos;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.standin.server.ServerStandIn;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a *Test: surefire skips it; StartApp runs it. Starts the server stand-in and the app's
 * launcher, and prints each screen the app shows until it waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProbe {
    /**
     * All output goes to standard output, where StartApp's TextListener writes as well.
     */
    private static final PrintStream out = System.out;

    @Test
    public void start() throws Exception {
        // Started before the launch so the app's first requests find it.
        ServerStandIn server = new ServerStandIn(AppHost.serverRoot(), out).start();
        try {
            AppHost host = new AppHost(new Printer(), () -> server.exchanges.size());
            Class<? extends Activity> launcher = host.launcher();
            out.println("[start] launcher " + launcher.getName());
            host.launch(launcher);
            // The condition never holds; the call only lets the app run, and its result is not
            // checked.
            host.run(activity -> false, 3000, 60 * 1000);
            Activity front = host.current();
            // front is null when no activity is in front, printed as "no screen".
            out.println("[start] the app waits for the user on "
                    + (front == null ? "no screen" : front.getClass().getName()));
        } finally {
            server.stop();
        }
    }

    /** Prints a screen: its visible texts, fields, buttons and images, in layout order. */
    private static final class Printer implements AppHost.Listener {
        @Override
        public void onActivity(Activity activity) {
            out.println("== screen " + activity.getClass().getName());
            // Starts from the content view, so the window decor around it is left out.
            print(activity.findViewById(android.R.id.content), "   ");
        }

        @Override
        public void onDialog(Dialog dialog) {
            out.println("== dialog over the screen");
            // Dialogs are walked from their own window's content view.
            print(dialog.getWindow().findViewById(android.R.id.content), "   ");
        }

        @Override
        public void onToast(CharSequence text) {
            out.println("== toast \"" + text + "\"");
        }

        @Override
        public void onHost(String what) {
            out.println("[host] " + what);
        }

        private static void print(View view, String indent) {
            // Invisible and gone views are skipped together with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String line = describe(view);
            if (line != null) {
                // Views that describe nothing print no line, but their children are still visited.
                out.println(indent + line + id(view));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // The indent is passed on unchanged, so every line shares one indent and the
                    // output is a flat list in layout order.
                    print(group.getChildAt(i), indent);
                }
            }
        }

        private static String describe(View view) {
            // EditText and CompoundButton are TextView subclasses, so they must be tested before
            // the TextView branch or they would print as plain text.
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                return "[field] \"" + field.getText() + "\""
                        + (field.getHint() == null ? "" : " hint \"" + field.getHint() + "\"");
            } else if (view instanceof CompoundButton) {
                CompoundButton box = (CompoundButton) view;
                return "[" + (box.isChecked() ? "x" : " ") + "] \"" + box.getText() + "\"";
            } else if (view instanceof TextView) {
                TextView text = (TextView) view;
                // A clickable TextView counts as a button even when its text is empty.
                if (view.isClickable() || view.hasOnClickListeners()) {
                    return "[button] \"" + text.getText() + "\"";
                }
                // Plain texts that are empty print nothing.
                return text.getText().length() == 0 ? null : "\"" + text.getText() + "\"";
            } else if (view instanceof ImageView) {
                return view.isClickable() || view.hasOnClickListeners() ? "[image button]" : "[image]";
            } else if (view.hasOnClickListeners()) {
                return "[button]";
            }
            return null;
        }

        private static String id(View view) {
            // Views without an id get no suffix.
            if (view.getId() == View.NO_ID) {
                return "";
            }
            try {
                return "  #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}

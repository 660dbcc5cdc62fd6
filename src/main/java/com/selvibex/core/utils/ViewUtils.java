/*
 * Builds and shows common Android UI pieces as static helpers: inflated layouts, progress and
 * alert dialogs, toasts, an ads WebView, e-mail and browser intents, and a broadcast-backed
 * notification. The error and info dialog overloads turn a string resource or raw text into a
 * message and all funnel into one private builder that adds the title, a single OK button and an
 * optional click listener. getTextWithClickableLinks wraps each space-delimited "http" run in an
 * anchor tag before HTML parsing. Most helpers swallow display failures, so a caller sees nothing
 * rather than an exception.
 */
package com.selvibex.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;

public class ViewUtils {

    /**
     * Inflates with a null parent, so the layout's root is returned detached and its layout params
     * are not resolved against any container.
     */
    public static View loadLayout(Context context, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(layoutId, null);
        return root;
    }

    /**
     * Does nothing unless both views are non-null, so a half-initialised screen never ends up with
     * one view toggled and the other not.
     */
    public static void switchViewsVisibility(View viewToShow, View viewToHide) {
        if (viewToShow != null && viewToHide != null) {
            viewToShow.setVisibility(View.VISIBLE);
            viewToHide.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults to the waiting text and, through the next overload, to a non-cancelable dialog.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        return getProgressDialog(context, R.string.waiting);
    }

    public static ProgressDialog getProgressDialog(Context context, int textId) {
        return getProgressDialog(context, textId, false);
    }

    /**
     * Returns the dialog unshown, with an indeterminate spinner; the caller decides when to show
     * and dismiss it.
     */
    public static ProgressDialog getProgressDialog(Context context, int textId, boolean cancelable) {
        ProgressDialog progress = new ProgressDialog(context);
        String message = context.getResources().getString(textId);
        progress.setMessage(message);
        progress.setIndeterminate(true);
        progress.setCancelable(cancelable);
        return progress;
    }

    /**
     * A null context is skipped here before the resource lookup, whereas the String overloads pass
     * null on and hit the exception in createAndShowDialog.
     */
    public static void showErrorDialog(Context context, int errorMessageId) {
        if (context != null) {
            String errorMessage = context.getResources().getString(errorMessageId);
            createAndShowDialog(context, ContextHandler.instance().get(), errorMessage, R.string.dialog_error_title);
        }
    }

    public static void showErrorDialog(Context context, String errorMessage) {
        createAndShowDialog(context, ContextHandler.instance().get(), errorMessage, R.string.dialog_error_title);
    }

    public static void showInfoDialog(Context context, String infoMessage) {
        createAndShowDialog(context, ContextHandler.instance().get(), infoMessage, R.string.dialog_info_title);
    }

    public static void showInfoDialog(Context context, int infoMessageId) {
        if (context != null) {
            String infoMessage = context.getResources().getString(infoMessageId);
            createAndShowDialog(context, ContextHandler.instance().get(), infoMessage, R.string.dialog_info_title);
        }
    }

    public static void showInfoDialog(Context context, String infoMessage, DialogInterface.OnClickListener listener) {
        createAndShowDialog(context, ContextHandler.instance().get(), infoMessage, R.string.dialog_info_title, listener);
    }

    public static Spanned getTextWithClickableLinks(String text) {
        return Html.fromHtml(makeLinksClickable(text));
    }

    /**
     * Runs the task only on the Enter key's ACTION_DOWN, so one press does not fire twice on down
     * and up.
     */
    public static View.OnKeyListener getOnEnterKeyListener(final Runnable runnable) {
        return new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is an us keypad "Enter" button and if the key has been pushed down...
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    runnable.run();
                }
                // Returning false leaves the event unconsumed, so the view still gets its normal
                // Enter handling after the task runs.
                return false;
            }
        };
    }

    public static void showShortToast(Context context, int msgId) {
        // Any failure while creating or showing the toast is swallowed, so callers can fire it
        // without guarding the context.
        try {
            Toast toast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void showShortToast(Context context, String msg) {
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
        }
    }

    public static View getAdsWebView(final Context context, String url) {
        View root = ViewUtils.loadLayout(context, R.layout.ads_layout);
        WebView adsWebView = (WebView) root.findViewById(R.id.ads_webview);

        // Decides per navigation: links on the small-ads host get the default WebViewClient
        // handling, links carrying the marker text stay in this WebView (false), and every other
        // link is handed to an external ACTION_VIEW intent while the WebView stays put (true).
        adsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                if (!url.contains(AppUtils.instance().getSmallAdsUrl())) {
                    if (url.contains("RANDOM_NUMBER_HERE")) {
                        result = false;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        result = true;
                    }
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }
        });

        adsWebView.getSettings().setJavaScriptEnabled(true);
        adsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Only this first load goes through AppHttpUtils.urlWrapper; later navigations go through
        // the client above.
        adsWebView.loadUrl(AppHttpUtils.urlWrapper(url));
        return root;
    }

    public static void email(Activity activity, String[] email, String subject, String emailText) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);

        // Started from an Activity, so no new-task flag is needed, unlike the Context overload
        // below.
        activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public static void email(Context appContext, String[] email, String subject, String emailText) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as an application context.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public static void openLinkInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Builds an auto-cancelling notification whose tap sends a broadcast carrying the brand name
     * under "Host_App_Name"; the content text is left empty.
     */
    public static Notification getNotification(Context context, int notificationIcon, String notificationText) {
        Notification mNotification = new Notification(notificationIcon, notificationText, System.currentTimeMillis());
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // Broadcast sent when the user selects this notification
        Intent notificationIntent = new Intent("android.intent.action.HOST_NEW_DATA_BECAME_AVAILABLE");
        notificationIntent.putExtra("Host_App_Name", AppConfig.instance().getBrandName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // refresh its extras rather than creating separate ones.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(context, notificationText, "", contentIntent);

        return mNotification;
    }

    private static String makeLinksClickable(String contentText) {
        String result;
        try {
            result = new String(contentText);
            String contentTextCopy = new String(contentText);
            boolean alreadyHandled = false;

            while (!alreadyHandled) {
                int httpIndex = contentTextCopy.indexOf("http");
                if (httpIndex == -1) {
                    alreadyHandled = true;
                    break;
                }

                int endIndex = 0;
                int length = contentTextCopy.length() - 1;
                // The link ends where the next character is a space or where the text ends.
                for (int i = httpIndex; i <= length; i++) {
                    if (i == length || contentTextCopy.charAt(i + 1) == ' ') {
                        endIndex = i;
                        break;
                    }
                }
                if (endIndex > httpIndex) {
                    String oldLink = contentTextCopy.substring(httpIndex, endIndex + 1);
                    String newLink = String.format("<a href=\"%s\">%s</a> ", oldLink, oldLink);
                    result = result.replace(oldLink, newLink);
                    // Blanking the handled link in the copy makes the next indexOf find the
                    // following link instead of looping on the same one.
                    contentTextCopy = contentTextCopy.replace(oldLink, " ");
                }
            }
        } catch (Exception e) {
            result = contentText;
        }
        return result;
    }

    private static void createAndShowDialog(Context context, Handler mHandler, String message, int titleId) {
        createAndShowDialog(context, mHandler, message, titleId, null);
    }

    /**
     * A null context throws instead of failing silently; once past that check, any exception while
     * building or showing is swallowed and no dialog appears.
     */
    private static void createAndShowDialog(Context context, Handler mHandler, String message, int titleId, DialogInterface.OnClickListener listener) {
        if (context == null) {
            throw new RuntimeException("Context can't be null while showing dialog");
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titleId);
            builder.setMessage(message);
            // Not cancelable, so back and outside taps are ignored and only the OK button, with
            // its optional listener, closes it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_ok_label, listener);
            AlertDialog alert = builder.create();
            alert.getWindow().setGravity(Gravity.CENTER);
            alert.show();
        } catch (Exception e) {
        }
    }
}

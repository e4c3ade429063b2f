/*
 * Extends the Unity player activity with a layer that Java and Unity code both reach through
 * static entry points, which forward to the single live instance kept in selfInstance. Lifecycle
 * callbacks are fanned out to a list of registered listeners, and activity results stop at the
 * first listener that claims them. On stop and restart the activity works out whether the app left
 * or regained the foreground and reports that through a shared visibility callback proxy. It also
 * builds up-to-three-button alert dialogs and reads how the app was launched from the referrer
 * URI. onCreate must run first, because it creates the instance, the listener list and the proxy
 * that everything else uses.
 */
package com.beldavel.LLActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.Vector;

public class LLActivity extends UnityPlayerActivity {
    private static final String TAG = "LLActivity";
    /**
     * Set in onCreate and never cleared, so the static getters below dereference it and need
     * onCreate to have run first.
     */
    public static LLActivity selfInstance = null;

    public static void LLActivityShowPopup(final String title, final String text, final boolean bCancelable, final String[] buttonTexts, final ILLLibSetCallback callbackPositive, final ILLLibSetCallback callbackNegative, final ILLLibSetCallback callbackNeutral, final boolean bShowCloseBtn) {
        final LLActivity activity = selfInstance;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showPopup(title, text, bCancelable, buttonTexts, new ILLLibSetCallback[]{callbackPositive, callbackNegative, callbackNeutral}, bShowCloseBtn);
            }
        });
    }

    public static LLActivity getSelfInstance() {
        return selfInstance;
    }
    public static void LLActivityShowToast(final String text) {
        final LLActivity activity = selfInstance;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showToast(text);
            }
        });
    }
    /**
     * Created in onCreate, so registering a callback before then would find this field null.
     */
    private static BeldaVelCallbackProxy callbackChangeVisibleState;

    /**
     * These fields are read by the static getters and written by ProcessReferrer, which returns
     * early for the crawler case.
     */
    String  currentAppVersion = "";
    boolean isReferrerInfoValid = false;
    String onlineAppVersion = "";
    String referrerInfo = "";
    String referrerScheme = "";
    String referrerString = "";

    public static boolean LLActivityIsNeedToUpdate() {
        if(selfInstance != null) {
            return selfInstance.isNeedToUpdate();
        }
        return false;
    }
    /**
     * Инициализация   -  получение инфо о запуске игры
     *  @return - ничего
     */
    public static void LLActivityProcessReferrer(){
        // Fills the referrer fields, which the getters below only read, so it should be called
        // before them.
        selfInstance.ProcessReferrer();
    }
    /**
     * Возвращает true - референ инфо получение удачно
     *  @return - bool flag
     */
    public static boolean LLActivityGetIsReferrerInfoValid(){
        return  selfInstance.isReferrerInfoValid;
    }
    /**
     * Возвращает строку Ref инфо - хост или пакет, откуда запустились
     *  @return - референ string
     */
    public static String LLActivityGetReferrerInfo(){
        return  selfInstance.referrerInfo;
    }
    /**
     * Возвращает строку по тому, как мы запустились -  схема запуска (uri link - android-app)
     *  @return - референ string
     */
    public static String LLActivityGetReferrerScheme(){
        return  selfInstance.referrerScheme;
    }
    /**
     * Возвращает строку URI по тому, как мы запустились -  схема запуска + информация
     *  @return - референ string
     */
    public static String LLActivityGetReferrerString(){
        return  selfInstance.referrerString;
    }
    /**
     * Обратный вызов при смене видимости приложения (уход в фон и возврат)
     *  @param callback   -   обратный вызов для публикации результатов
     */
    public static void LLActivitySetCallbackChangeVisibleState (ILLLibSetCallback callback) {
        // The callback later receives true on return to the foreground (onRestart) and false on
        // leaving it (onStop).
        callbackChangeVisibleState.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }
    /**
     * Включить\выключить дебаг инфу, которая попадает в лог
     * @param enable   -   переключатель режима
     */
    public static void LLActivitySetDebugEnable(boolean enable) {
        LLCustomDebug.setEnable(enable);
    }

    /**
     * A Vector created in onCreate; listeners are called in the order they were added.
     */
    private List<LLInterfaces.ILLActivityListener> handlers;

    /**
     * The indices here line up with the positions in both the button text array and the callbacks
     * array, so index 0 is the positive button.
     */
    static class LLButtonOnPopup
    {
        public static final int Positive = 0;
        public static final int Negative = 1;
        public static final int Neutral = 2;
    }
    private static final String GOOGLE_QUICK_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";
    private static final String APP_CRAWLER_PACKAGE = "com.google.appcrawler";

    private static final String ANDROID_APP_SCHEME = "android-app";
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";

    /**
     * Set by onStop when the app is no longer in the foreground and consumed by onRestart, so each
     * trip to the background is reported once in each direction.
     */
    boolean isBackground;

    //region Popup
    private DialogInterface.OnClickListener getDialogClickListener(final ILLLibSetCallback[] callbacks
    )
    {
        // A fresh proxy set is built for every dialog, so callbacks from one popup never leak into
        // another.
        final BeldaVelCallbackProxy callbackOnPositive = new BeldaVelCallbackProxy();
        final BeldaVelCallbackProxy callbackOnNegative = new BeldaVelCallbackProxy();
        final BeldaVelCallbackProxy callbackOnNeutral  = new BeldaVelCallbackProxy();

        // Only the first three array entries are used; extra entries are ignored and a null array
        // leaves all three proxies without a callback.
        int     countOfCallbacks = callbacks != null? callbacks.length : 0;
        for(int i = 0; i < countOfCallbacks; i++) {
            switch (i) {
                case LLButtonOnPopup.Positive:
                    callbackOnPositive.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
                case LLButtonOnPopup.Negative:
                    callbackOnNegative.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
                case LLButtonOnPopup.Neutral:
                    callbackOnNeutral.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
            }
        }

        // One listener serves all three buttons and tells them apart by the which code.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        LLCustomDebug.logDebug(TAG, "BUTTON_POSITIVE click");
                        callbackOnPositive.OnCallback();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        LLCustomDebug.logDebug(TAG, "BUTTON_NEGATIVE click");
                        callbackOnNegative.OnCallback();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        LLCustomDebug.logDebug(TAG, "BUTTON_NEUTRAL click");
                        callbackOnNeutral.OnCallback();
                        break;
                }
            }
        };
    }
    /**
     * Returns false only when some process with foreground importance lists this package. A
     * missing activity manager, a null process list, or no such match all count as background.
     */
    private static boolean isBackgroundRunning(Context context)
    {
        android.app.ActivityManager am = (android.app.ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        if (am != null)
        {
            List< android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if(processes == null)
                return true;
            for (android.app.ActivityManager.RunningAppProcessInfo process : processes)
            {
                if (process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    if (process.pkgList != null)
                    {
                        for (String activeProcess : process.pkgList)
                        {
                            if (activeProcess.equals(context.getPackageName()))
                            {
                                LLCustomDebug.logDebug(TAG, "isBackgroundRunning: false");
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    void showPopup(final String title, final String text, final boolean bCancelable, final String[] buttonTexts, final ILLLibSetCallback[] callbacks, boolean bShowCloseBtn)
    {
        Log.e("ydgame", "showPopup");
        // Built before the buttons so the same listener can be attached to each one.
        DialogInterface.OnClickListener callbackDialog = getDialogClickListener( callbacks);

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setCancelable(bCancelable);
        // The message is set whenever text is non-null, even if it is empty, while the title below
        // also needs to be non-empty.
        if (text != null)
        {
            dlgAlert.setMessage(text);
        }

        if(title != null && !title.isEmpty()) {
            dlgAlert.setTitle(title);
        }
        // Button slots follow the array index: for example, {"OK", "", "Later"} gives a positive
        // and a neutral button, and the empty text at index 1 leaves out the negative button.
        int countOfButtons = (buttonTexts != null)? buttonTexts.length : 0;
        for(int i = 0; i < countOfButtons; i++) {
            if(buttonTexts[i] == null || buttonTexts[i].isEmpty())
                continue;

            switch (i)
            {
                case LLButtonOnPopup.Positive:
                    dlgAlert.setPositiveButton(buttonTexts[i], callbackDialog);
                break;
                case LLButtonOnPopup.Negative:
                    dlgAlert.setNegativeButton(buttonTexts[i], callbackDialog);
                break;
                case LLButtonOnPopup.Neutral:
                    dlgAlert.setNeutralButton(buttonTexts[i], callbackDialog);
                break;
            }
        }

        AlertDialog   dlgAlertCreated = dlgAlert.create();
        // Buttons exist only once the dialog is shown, so the styling is applied in the show
        // listener rather than right after create.
        dlgAlertCreated.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    // Show the positive button text as is, in the default typeface
                    positiveButton.setTransformationMethod(null);
                     positiveButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                }

            }
        });
        dlgAlertCreated.show();
    }

    private void showToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    //endregion

    private String  getCurrentAppVersion ()
    {
        return "";
    }
    private String  getOnlineAppVersion()
    {
        String onlineVersion = "ydgame - getOnlineAppVersion()";
        return onlineVersion;
    }

    private boolean isNeedToUpdate(){
        Log.e("ydgame", "isNeedToUpdate");
        getCurrentAppVersion().compareTo(getOnlineAppVersion());
        return false;
    }
    public void ProcessReferrer() {
        referrerScheme = "";
        Uri referrerUri = getReferrer();
        // Cleared up front so that every early exit leaves the flag false unless a referrer is
        // found.
        isReferrerInfoValid = false;
        if (referrerUri != null) {
            referrerString=referrerUri.toString();
            isReferrerInfoValid = true;
            String host;
            if ((HTTP_SCHEME.equals(referrerUri.getScheme()))
                || (HTTPS_SCHEME.equals(referrerUri.getScheme()))) {
                    referrerInfo = referrerUri.getHost();
                    referrerScheme = referrerUri.getScheme();
            } else if (ANDROID_APP_SCHEME.equals(referrerUri.getScheme())) {
                    referrerInfo = referrerUri.getHost();
                    referrerScheme = referrerUri.getScheme();
                    // For android-app URIs the authority is the referring package name, and it
                    // replaces the host stored just above.
                    host = referrerUri.getAuthority();
                    if (GOOGLE_QUICK_SEARCH_PACKAGE.equals(host)) {
                            referrerInfo = host;
                            referrerScheme = referrerUri.getScheme();
                    } else  if(APP_CRAWLER_PACKAGE.equals(host)) {
                        // A launch from the app crawler is not treated as a valid referrer
                        isReferrerInfoValid = false;
                        return;
                    }else {
                            referrerInfo = host;
                            referrerScheme = referrerUri.getScheme();
                    }
            }
        }
    }


    @Override
    public Uri getReferrer() {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                return super.getReferrer();
            }
            final Intent intent = this.getIntent();

            final Bundle extras = intent.getExtras();
            // With no extras bundle, neither the Uri extra nor the name extra can be present, so
            // null is returned straight away.
            if (extras == null) {
                return null;
            }
            final Uri referrer = (Uri) extras.get("android.intent.extra.REFERRER");
            if (referrer != null) {
                return referrer;
            }
            final String referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            if (referrerName != null) {
                try {
                    return Uri.parse(referrerName);
                } catch (ParseException e) {
                    LLCustomDebug.logDebug(TAG, "Uri parsing error: "+e.getMessage());
                    return null;
                }
            }
            return null;
    }

    public void AddHandler(ActivityListener listener){
        handlers.add(listener);
    }
    public void AddHandler(LLInterfaces.ILLActivityListener listener){
        handlers.add(listener);
    }
    public void RemoveHandler(LLInterfaces.ILLActivityListener listener){
        handlers.remove(listener);
    }

//region ActivityOverride
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners are asked in order, and the first one that returns true consumes the result so
        // that super is skipped. For request code 5000 every listener is called and super always
        // runs.
        LLCustomDebug.logDebug(TAG, "onActivityResult("+requestCode+","+resultCode+","+data+")");

        boolean isCaptureResults = false;
        for (LLInterfaces.ILLActivityListener listener : handlers) {
            isCaptureResults = listener.onActivityResult(requestCode, resultCode, data);
            // Request code 5000 is never captured by a listener
            if (requestCode == 5000) {
                isCaptureResults = false;
            }

            if (isCaptureResults)
            {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = getWindow().getDecorView();
        // Adds the immersive fullscreen flags to the ones already set instead of replacing them.
        int flag = view.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        view.setSystemUiVisibility(flag);

        // Published only after super.onCreate, so static calls made during the parent's setup
        // would still see the old value.
        selfInstance = this;
        handlers = new Vector<LLInterfaces.ILLActivityListener>();
        callbackChangeVisibleState = new BeldaVelCallbackProxy();
        LLCustomDebug.logDebug(TAG, "Start LLActivity");
    }

    @Override
    public void onDestroy() {
        // Listeners are notified before the list is cleared, which drops all references along with
        // the activity.
        for( LLInterfaces.ILLActivityListener listener : handlers ) {
            listener.onDestroy();
        }
        handlers.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Listeners are paused before the parent pauses, but they resume only after it has
        // resumed, which mirrors the order in onResume.
        for( LLInterfaces.ILLActivityListener listener : handlers ) {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Only a stop that found the app in the background triggers the true callback here;
        // restarts within the app send nothing.
        if (isBackground)
        {
            LLCustomDebug.logDebug(TAG, "isBackgroundRunning: false");
            isBackground = false;

            callbackChangeVisibleState.OnCallback(true);
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for( LLInterfaces.ILLActivityListener listener : handlers ) {
            listener.onResume();
        }
    }

    @Override
    protected void onStop() {
        for( LLInterfaces.ILLActivityListener listener : handlers ) {
            listener.onStop();
        }
        // Checked after the listeners have run onStop, so it reflects the state at the moment this
        // activity stops.
        if (isBackgroundRunning(this))
        {
            LLCustomDebug.logDebug(TAG, "isBackgroundRunning: true");
            isBackground = true;
            callbackChangeVisibleState.OnCallback(false);
        }
        super.onStop();
    }
//endregion ActivityOverride
}

/*
 * Base screen that, on creation, fetches an IApiLogic for its own concrete class from
 * DataTransfer, registers itself with it while started, unregisters when stopped, and tracks its
 * stopped and destroyed state. The other members are helpers for launching screens and for reading
 * Intent extras, each falling back to a given default when the Intent or its extras bundle is
 * absent.
 */
package cn.zalronor.fl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zalronor.fl.common.DataTransfer;
import cn.zalronor.fl.network.util.IApiLogic;

public class BaseActivity extends AppCompatActivity {

    private IApiLogic mApiLogic;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        initLogic();
    }

    /**
     * Runs from onCreate before any other lifecycle step, and the null check keeps a logic object
     * already set. An override must leave mApiLogic non-null, because getLogic, onStart and onStop
     * use it without a check.
     */
    protected void initLogic(){
        if( mApiLogic == null )
            mApiLogic = DataTransfer.data().getApiLogic( getClass() );
    }

    /**
     * Lookup is delegated to the shared IApiLogic, so this works only after onCreate has set
     * mApiLogic.
     */
    public<T> T getLogic( Class<T> cls_logic ){
        return mApiLogic.logic( cls_logic );
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsStopped = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the activity stays registered only between onStart
        // and onStop.
        mApiLogic.register( this );
    }

    @Override
    protected void onStop() {
        super.onStop();
        mApiLogic.unregister( this );
        mIsStopped = true;
    }

    @Override
    protected void onDestroy() {
        mIsDestoryed = true;
        super.onDestroy();
    }

    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Subclasses return false from isSupportClose to stop the Back key from closing the
        // screen.
        if( isSupportClose() ){
            super.onBackPressed();
        }
    }

    public void start( Class<? extends Activity> cls_target_activity ) {
        startActivity(new Intent(getThis(), cls_target_activity));
    }

    public void start( Class<? extends Activity> cls, int requestCode ) {
        startActivityForResult( new Intent( getThis(), cls ), requestCode );
    }

    public String getStringExtra( String key ){
        return getStringExtra( key, null );
    }

    public String getStringExtra( String key, String defaultValue ){

        // An Intent with no extras returns the default at once; a key holding a non-String value
        // also gives the default, since getStringExtra then yields null.
        if( getIntent() != null && getIntent().getExtras() != null ){
            String value = getIntent().getStringExtra( key );
            if( value != null ) return value;
        }

        return defaultValue;
    }

    public boolean getBooleanExtra( String key, boolean defaultValue ){

        if( getIntent() != null && getIntent().getExtras() != null )
            return getIntent().getBooleanExtra( key, defaultValue );

        return defaultValue;
    }

    public boolean getBooleanExtra( String key ){

        return getBooleanExtra( key, false );
    }

    public int getIntExtra( String key, int defaultValue ){

        if( getIntent() != null && getIntent().getExtras() != null )
            return getIntent().getIntExtra( key, defaultValue );

        return defaultValue;
    }

    public Integer getIntegerExtra( String key, Integer defaultValue ){

        if( getIntent() != null && getIntent().getExtras() != null ){

            // hasExtra filters out a missing key, and two reads with different defaults detect a
            // key whose value is not an int. If 5 is stored, both reads give 5 and 5 is returned.
            // If the key holds a String, the reads give -2333 and -23333, so the default is
            // returned. A stored int equal to one of these still differs from the other read, so
            // it is returned as is.
            if( !getIntent().hasExtra( key ) )
                return defaultValue;

            int num1 = getIntent().getIntExtra( key, -2333 );
            int num2 = getIntent().getIntExtra( key, -23333 );

            return (num1 == -2333 && num2 == -23333) ? defaultValue : num1;
        }

        return defaultValue;
    }

    public Double getDoubleExtra( String key, Double defaultValue ){

        if( getIntent() != null && getIntent().getExtras() != null ){

            // Same two-read check as getIntegerExtra, applied to doubles.
            if( !getIntent().hasExtra( key ) )
                return defaultValue;

            double num1 = getIntent().getDoubleExtra( key, -2333 );
            double num2 = getIntent().getDoubleExtra( key, -23333 );

            return (num1 == -2333 && num2 == -23333) ? defaultValue : num1;
        }

        return defaultValue;
    }

    public Long getLongExtra( String key, Long defaultValue ){

        if( getIntent() != null && getIntent().getExtras() != null ){

            // Same two-read check as getIntegerExtra, applied to longs.
            if( !getIntent().hasExtra( key ) )
                return defaultValue;

            long num1 = getIntent().getLongExtra( key, -2333 );
            long num2 = getIntent().getLongExtra( key, -23333 );

            return (num1 == -2333 && num2 == -23333) ? defaultValue : num1;
        }

        return defaultValue;
    }

    public float getFloatExtra( String key, int defaultValue ){

        if( getIntent() != null && getIntent().getExtras() != null )
            return getIntent().getFloatExtra( key, defaultValue );

        return defaultValue;
    }

    private boolean mIsDestoryed;

    @Override
    public boolean isDestroyed() {
        // From API 17 the platform tracks destruction itself; older versions fall back to the flag
        // set in onDestroy.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            return super.isDestroyed();
        else
            return mIsDestoryed;
    }

    private boolean mIsStopped;

    /**
     * True from onStop until the next onResume, so it still reads true between a restart's onStart
     * and onResume.
     */
    public boolean isStopped(){
        return mIsStopped;
    }

    public BaseActivity getThis() {
        return this;
    }

    public boolean isSupportClose(){
        return true;
    }
}

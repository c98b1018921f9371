package com.dropbox.sync.android;

import android.os.SystemClock;

import com.dropbox.ledger.android.Ledger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This is the base class for events public API events in Sync internals.
 * Subclass this to provide specific event types. It is designed to
 * have subclasses hardcode the keys they wish to log and collect the
 * values. Timers for keys are available through startTimerForKey and
 * stopTimerForKey.
 * </p>
 * <p>
 * The Ledger to which this event's data is sent is chosen by the
 * LedgerProvider passed to the constructor. The default,
 * defaultLedgerProvider(), points to the normal ledger.
 * </p>
 */
public abstract class AnalyticsEvent {
    /**
     * One overload resolves the ledger from an account, and the other from the manager when no
     * account is given.
     */
    public static interface LedgerProvider {
        public Ledger get(DbxAccountManager acctMgr) ;
        public Ledger get(DbxAccount acct) ;
    }

    /**
     * Default LedgerProvider uses the normal Ledger.
     */
    public static LedgerProvider defaultLedgerProvider() {
    	return new LedgerProvider() {
    		@Override
    		public Ledger get(DbxAccountManager acctMgr) {
    			return acctMgr.getAccountManager().getLedger();
    		}
			@Override
			public Ledger get(DbxAccount acct) {
				return acct.getCoreAccountManager().getLedger();
			}
    	};
    }

    ////////////////////////////
    // Protected Constructors //
    ////////////////////////////
    protected AnalyticsEvent(DbxAccount acct) {
    	this(acct, defaultLedgerProvider());
    }

    /**
     * A null acct falls back to the linked account. The ledger then comes from the manager, or is
     * null when there is no manager.
     */
    protected AnalyticsEvent(DbxAccount acct, LedgerProvider ledgerProvider) {
        // Determine account.
        if (acct != null) {
        	mAcct = acct;
        } else if (DbxAccountManager.hasInstance()) {
        	mAcct = DbxAccountManager.getInstance().getLinkedAccount();
        } else {
        	mAcct = null;
        }
        
        // Determine ledger
        if (acct != null) {
            // Use account
            mLedger = ledgerProvider.get(acct);
        } else {
            // Use the DbxAccountManager
            DbxAccountManager acctMgr = DbxAccountManager.getInstance();
            if (acctMgr == null) {
            	// if we don't have any of results, we should just forgot it because
            	// we have no idea what to do about it.
        		mLedger = null;
            } else {
                mLedger = ledgerProvider.get(acctMgr);        		
            }
        }
        
        mValues = new JSONObject();
        this.mLogged = false;
        mStartTimes = new HashMap<String,Long>();
    }

    /**
     * Add an entry to the log event. Only things that can be serialised into
     * a JSONObject can be successfully added using this method.
     */
    protected AnalyticsEvent add(String key, Object value) {
        // Without a ledger, add and log do nothing, so the event is silently dropped.
        if (mLedger == null) {
            return this;
        }
        try {
            mValues.put(key, value);
        } catch (JSONException e) {
            // A checked JSONException is rethrown unchecked so callers can chain add calls.
            throw new DbxRuntimeException.IllegalArgument("The value was not JSON-able");
        }

        return this;
    }

    /**
     * Begin the Timer for the given key. Once this is called the
     * corresponding {@link #stopTimerForKey} must be called once the
     * event has been completed and before {@link #log()}.
     */
    protected void startTimerForKey(String key) {
        // Starting the same key again replaces the earlier start time.
        mStartTimes.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * Stop a previously started Timer. This MUST have previously have
     * been paired with {@link #startTimerForKey}.
     */
    protected void stopTimerForKey(String key) {
        // The start time is not removed, so a second stop measures from the same start and
        // overwrites the value.
        Long time = mStartTimes.get(key);

        if (time == null) {
            throw new DbxRuntimeException.BadState("Must call startTimerForKey before stopTimerForKey");
        }

        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so delta is in
        // milliseconds even across clock adjustments.
        long delta = SystemClock.elapsedRealtime() - time;
        add(key, delta);
    }

    /**
     * Return a timestamp in the correct format for logging
     * (seconds since unix epoch with 2 decimal places).
     */
    private static String timestamp() {
    	// Locale.US forces a dot decimal separator. For example, 1500000000123 ms gives
    	// "1500000000.12".
    	return String.format(Locale.US, "%.02f",(System.currentTimeMillis() / 1000.0));
    }

    /**
     * Immediately log the event. The data is take at this point and therefore
     * any order dependent behaviour (e.g. from timers) is preserved. Most
     * general fields are collected here. This method must only be called once
     * on the event it is called on.
     */
    protected void log() {
        // This is enforced only when assertions are enabled.
        assert !this.mLogged;
        if (mLedger == null) return;

        // Currently general values do not contain any order sensitive content
        // (e.g. timers) this means we can collect them now or earlier, since
        // log must be called last anyway, we do it now.

        long bootMsec = SystemClock.elapsedRealtime();
        // boot_ts is milliseconds since boot, while ts is wall-clock seconds.
        this.add("boot_ts", String.valueOf(bootMsec));
        this.add("ts", timestamp());

        Collection<String> uids = new ArrayList<String>();
        // user_ids is always sent as an array, which is empty when there is no account or user id.
        if ((this.mAcct != null) && (this.mAcct.getUserId() != null)) {
        	uids.add(this.mAcct.getUserId());
        }

        this.add("user_ids", new JSONArray(uids));

        // Battery and network state are captured at log time, not when the event was built.
        CoreBatteryStateManager.State bst = CoreBatteryStateManager.getInstance().getState();
        this.add("battery_level", bst.level);
        this.add("charging_state", bst.charging);

    	this.add("network_status", CoreNetworkStatus.getInstance().getStatus(null));

        // Now send it
        String json = mValues.toString();

        this.mLedger.log(json);
        // mLogged stays false when there is no ledger or when the send throws.
        this.mLogged = true;
    }

    //////////////
    // Privates //
    //////////////
    private final Ledger mLedger;
    private final JSONObject mValues;
    private boolean mLogged;
    private Map<String,Long> mStartTimes;
    protected final DbxAccount mAcct;
}

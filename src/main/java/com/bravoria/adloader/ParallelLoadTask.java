/*
 * Loads ads from a list of vendor configs in parallel and delivers them in start order. Each
 * vendor runs loadCount times as a VendorLoadTask in a TaskQueue built with width concurrency, and
 * each run gets a LoadSlot in the slots list. When a run finishes, its slot goes through
 * addTask/removeTask, which publish the ads field and report progress. With concurrency above 1
 * and a positive inventoryDelayMs, a slot that is not first waits up to that many ms for earlier
 * ones. Once the queue empties, the group fails with the last error seen, or cancels.
 */
package com.bravoria.adloader;

import android.content.Context;
import android.os.Handler;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.preload.NetworkUtils;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.MapUtils;
import com.tormerio.libcommon.task.DelayedRunner;
import com.tormerio.libcommon.task.TaskGroup;
import com.tormerio.libcommon.task.TaskQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ParallelLoadTask
    extends TaskGroup
{
    /**
     * Per-run state: the finished run's ads and error, plus the handler holding its delayed
     * delivery so that delivery can be dropped if the slot goes out early.
     */
    final class LoadSlot
    {
        List<BaseNativeAd> ads;
        Handler handler;
        HttpError error;
        String vendorName;

        public LoadSlot(String s)
        {
            vendorName = s;
        }
    }


    public TaskQueue taskQueue;
    private Context context;
    private List<AdConfig> vendors;
    private DelayedRunner timeoutTimer;
    /**
     * Last batch delivered, overwritten on each delivery; SerialLoadTask reads it when progress is
     * reported.
     */
    List<BaseNativeAd> ads;
    int concurrency;
    int inventoryDelayMs;
    /**
     * Runs not yet delivered, in start order; slots leave only through addTask, so slots.get(0) is
     * the earliest undelivered run.
     */
    List<LoadSlot> slots;
    /**
     * Most recent non-null vendor error; it decides between fail and cancel once all runs end.
     */
    HttpError error;

    public ParallelLoadTask(Context context1, List<AdConfig> list, int i, int j)
    {
        taskQueue = new TaskQueue(i);
        vendors = list;
        context = context1;
        slots = new ArrayList<>();
        concurrency = i;
        inventoryDelayMs = j;
    }

    @Override
    protected final void onStart()
    {
        if (!NetworkUtils.isNetworkAvailable())
        {
            // With no network the group fails with code 2 and starts no vendor run.
            if (timeoutTimer == null)
            {
                timeoutTimer = new DelayedRunner();
                timeoutTimer.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        fail(new HttpError(2, "NetworkNotReachable"));
                    }
                });
            }
        } else
        if (vendors == null || vendors.isEmpty())
        {
            // A null or empty vendor list ends the group through cancel(), without error and
            // without ads.
            if (timeoutTimer == null)
            {
                timeoutTimer = new DelayedRunner();
                timeoutTimer.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        cancel();
                    }
                });
            }
        } else
        {
            Iterator<AdConfig> iterator = vendors.iterator();
            while (iterator.hasNext()) 
            {
                final AdConfig vendor = iterator.next();
                // A vendor with loadCount 3 adds three runs and three consecutive slots.
                for (int i = 0; i < vendor.loadCount; i++)
                {
                    VendorLoadTask vendorloadtask = new VendorLoadTask(context, new AdConfig(vendor));
                    final LoadSlot slot = new LoadSlot(vendor.adType.name());
                    slots.add(slot);
                    vendorloadtask.listener = new VendorLoadTask.VendorLoadListener() {

                        // Holds this listener so the delayed runnable can re-enter onLoadFinished;
                        // delayPosted makes that second entry take the normal path instead of
                        // delaying again.
                        private VendorLoadTask.VendorLoadListener delayed = this;
                        private boolean delayPosted = false;

                        @Override
                        public final void onLoadFinished(final List<BaseNativeAd> loadedAds, final HttpError loadError)
                        {
                            // Debug builds may hold back the result once to simulate a slow network
                            if (Logger.isDebugging())
                            {
                                int j = MapUtils.getInteger(vendor.extras, 0, new String[] {
                                    "autoTestNetworkDelay"
                                });
                                if (j > 0 && !delayPosted)
                                {
                                    delayPosted = true;
                                    (new Handler()).postDelayed(new Runnable() {

                                        @Override
                                        public final void run()
                                        {
                                            delayed.onLoadFinished(loadedAds, loadError);
                                        }
                                    }, j);
                                    return;
                                }
                            }
                            if (loadedAds == null || loadedAds.size() == 0)
                            {
                                slot.error = loadError;
                                // Later slots that already have ads wait for earlier slots before being delivered
                                if (concurrency > 1 && inventoryDelayMs > 0)
                                {
                                    // A failed run has set no ads on its slot, so this reaches
                                    // removeTask at once, which drops the slot and lets ready
                                    // later slots through.
                                    if (slot != slots.get(0) && slot.ads != null)
                                    {
                                        slot.handler = new Handler();
                                        slot.handler.postDelayed(new Runnable() {

                                            @Override
                                            public final void run()
                                            {
                                                removeTask(slot);
                                            }
                                        }, inventoryDelayMs);
                                        if (Logger.isDebugging())
                                        {
                                            (new StringBuilder("delay tempInventoryTime ")).append(inventoryDelayMs).append("ms load Ad(").append(slot.vendorName).append(") : ").append(slot.ads);
                                        }
                                    } else
                                    {
                                        removeTask(slot);
                                    }
                                } else
                                {
                                    // Without inventory delay, results are delivered in arrival
                                    // order rather than start order.
                                    addTask(slot);
                                }
                            } else
                            {
                                slot.ads = loadedAds;
                                if (concurrency > 1 && inventoryDelayMs > 0)
                                {
                                    // Example with concurrency 2 and delay 500: slots A, B. If B's
                                    // ads come first, B waits. If A's arrive within 500 ms,
                                    // removeTask(A) delivers A then B and clears B's timer;
                                    // otherwise B goes out after 500 ms and A later.
                                    if (slot != slots.get(0) && slot.ads != null)
                                    {
                                        slot.handler = new Handler();
                                        slot.handler.postDelayed(new Runnable() {

                                            @Override
                                            public final void run()
                                            {
                                                removeTask(slot);
                                            }
                                        }, inventoryDelayMs);
                                        if (Logger.isDebugging())
                                        {
                                            (new StringBuilder("delay tempInventoryTime ")).append(inventoryDelayMs).append("ms load Ad(").append(slot.vendorName).append(") : ").append(slot.ads);
                                        }
                                    } else
                                    {
                                        // The first pending slot never waits: it is delivered at
                                        // once, followed by any later slots already holding ads.
                                        removeTask(slot);
                                    }
                                } else
                                {
                                    addTask(slot);
                                }
                            }
                            // Only non-null errors overwrite, so one failing vendor makes the
                            // whole group fail even if others delivered ads.
                            if (loadError != null)
                            {
                                error = loadError;
                            }
                            // Each run's listener checks the queue, so the group ends from
                            // whichever run leaves it empty.
                            if (taskQueue.size() == 0)
                            {
                                if (error != null)
                                {
                                    fail(error);
                                    return;
                                } else
                                {
                                    cancel();
                                    return;
                                }
                            }
                        }
                    };
                    taskQueue.add(vendorloadtask);
                }

            }
        }
    }

    /**
     * Delivers one slot: it always leaves the pending list, but only a non-empty ads list is
     * published, so a failed or empty run just drops out of the ordering.
     */
    private void addTask(LoadSlot loadslot)
    {
        slots.remove(loadslot);
        if (loadslot.ads != null && loadslot.ads.size() > 0)
        {
            if (Logger.isDebugging())
            {
                (new StringBuilder("load Ad(")).append(loadslot.vendorName).append(") : ").append(loadslot.ads);
            }
            ads = loadslot.ads;
            // The progress value is a constant 0; the call is the signal, and the ads travel in
            // the ads field.
            updateProgress(0.0F);
            return;
        }
        if (Logger.isDebugging())
        {
            (new StringBuilder("load Ad(")).append(loadslot.vendorName).append(") fail : ").append(loadslot.error);
        }
    }

    /**
     * Delivers the given slot, then keeps delivering the head of the pending list while it already
     * holds ads, stopping at the first head whose run has not finished.
     */
    final void removeTask(LoadSlot loadslot)
    {
        addTask(loadslot);
        do
        {
            if (slots.size() <= 0)
            {
                break;
            }
            LoadSlot loadslot1 = slots.get(0);
            if (loadslot1.ads != null && loadslot1.ads.size() > 0)
            {
                addTask(loadslot1);
                if (loadslot1.handler != null)
                {
                    // The slot went out early, so its pending delayed delivery is removed to keep
                    // it from being delivered twice.
                    loadslot1.handler.removeCallbacksAndMessages(null);
                }
            } else
            {
                return;
            }
        } while (true);
    }

    @Override
    public final void finish()
    {
        super.finish();
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // Runs the base finish first, then stops the posted start-time result and the vendor
        // queue.
        taskQueue.finishAll();
    }
}

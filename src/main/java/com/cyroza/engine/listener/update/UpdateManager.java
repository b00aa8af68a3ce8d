/*
 * Gathers the objects for an update run: a host, DefaultUpdateHost unless one is passed in, plus
 * an UpdateCore built on that same host, a two-thread executor, and running and stopped flags that
 * start false. Neither constructor sets checker or updateCallback, so both stay null until
 * assigned.
 */
package com.cyroza.engine.listener.update;

import android.content.Context;

import com.cyroza.engine.common.concurrent.NamedThreadExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateManager {
  public final UpdateHost host;
  public UpdateCore updater;
  public UpdateChecker checker;
  public final NamedThreadExecutor executor = new NamedThreadExecutor(2,
          "update-manager-thread");
  public UpdateHostBase updateCallback;
  public final AtomicBoolean running;
  public final AtomicBoolean stopped;

  public UpdateManager(Context context) {
    this.host = new DefaultUpdateHost(context);
    this.updater = new UpdateCore(this.host);
    this.running = new AtomicBoolean(false);
    this.stopped = new AtomicBoolean(false);

  }

  public UpdateManager(UpdateHost host) {
    this.host = host;
    this.updater = new UpdateCore(this.host);
    this.running = new AtomicBoolean(false);
    this.stopped = new AtomicBoolean(false);

  }

}

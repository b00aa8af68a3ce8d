/*
 * Declares callbacks for delivering update reports, resetting state and releasing resources.
 */
package com.cyroza.engine.listener.update;

import com.cyroza.engine.report.model.ReportProvider;

public interface UpdateListener {

  void dispatchResult(ReportProvider report);

  void resetState();

  void release();
}

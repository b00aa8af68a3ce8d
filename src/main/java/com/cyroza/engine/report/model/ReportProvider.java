package com.cyroza.engine.report.model;

/**
 * Anything the engine logs and uploads: one line of the report format ("#D;..." fields
 * separated by ';').
 */
public interface ReportProvider {
    String toReport();
}

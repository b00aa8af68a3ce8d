/*
 * Turns raw file-system event codes from its base observer into calls on an SdcardEventListener,
 * reporting creations, deletions and moves and ignoring the other codes. A move arrives as two
 * events sharing a cookie, so the source path from the move-from event is kept in movedFromPaths
 * until the matching move-to event takes it out and reports both paths. Codes carrying the
 * directory flag go through a second switch once that flag is subtracted.
 */
package com.tormerio.device.monitor.sdcard;

import java.util.Hashtable;

public class SdcardFileObserver extends FileObserver {

    /**
     * onFileMoved may receive a null source when no move-from with the same cookie was recorded.
     */
    public interface SdcardEventListener {
        void onFileCreated(String path);

        void onFileMoved(String from, String to);

        void onFileDeleted(String path);
    }

    // Source paths of pending moves, keyed by the event cookie
    private Hashtable<Integer, String> movedFromPaths = new Hashtable();
    /**
     * Set by the owner after construction; while it is null, every event except MOVED_FROM is
     * dropped.
     */
    SdcardEventListener listener;

    public SdcardFileObserver(String path, int mask) {
        super(path, mask);
    }

    /**
     * Event values are matched exactly, so a code holding more than one flag falls to the default
     * branch.
     */
    @Override
    public final void onEvent(int event, int cookie, String path) {
        switch (event) {
            case 1: // ACCESS
                break;
            case 2: // MODIFY
                if (listener != null) {
                }
                break;
            case 4: // ATTRIB
                if (listener != null) {
                }
                break;
            case 256: // CREATE
                if (listener != null) {
                    listener.onFileCreated(path);
                }
                break;
            case 512: // DELETE
                if (listener != null) {
                    listener.onFileDeleted(path);
                }
                break;
            case 16: // CLOSE_NOWRITE
                break;
            case 32: // OPEN
                break;
            case 128: // MOVED_TO
                if (listener != null) {
                    Integer k = cookie;
                    // from is null when no MOVED_FROM with this cookie was stored.
                    String from = movedFromPaths.remove(k);
                    listener.onFileMoved(from, path);
                }
                break;
            case 64: // MOVED_FROM
                // Stored even without a listener; if no listener is set when MOVED_TO arrives, the
                // entry stays in the table.
                movedFromPaths.put(cookie, path);
                break;
            case 1024: // DELETE_SELF
                if (listener != null) {
                    listener.onFileDeleted(path);
                }
                break;
            case 2048: // MOVE_SELF
                break;
            case 8: // CLOSE_WRITE
                break;

            default:
                new StringBuilder("DEFAULT(").append(event).append(") : ").append(path);
                // strip the IN_ISDIR flag
                event = event - 1073741824;
                // Example: 1073742080 minus 1073741824 leaves 256, a directory creation; any other
                // leftover value matches no case and is ignored.
                switch (event) {
                    case 2: // MODIFY
                        if (listener != null) {
                        }
                        break;
                    case 4: // ATTRIB
                        if (listener != null) {
                        }
                        break;
                    case 256: // CREATE
                        if (listener != null) {
                            listener.onFileCreated(path);
                        }
                        break;
                    case 512: // DELETE
                        if (listener != null) {
                            listener.onFileDeleted(path);
                        }
                        break;
                    case 128: // MOVED_TO
                        if (listener != null) {
                            Integer k = cookie;
                            String from = movedFromPaths.remove(k);
                            listener.onFileMoved(from, path);
                        }
                        break;
                    case 64: // MOVED_FROM
                        movedFromPaths.put(cookie, path);
                        break;
                    case 1024: // DELETE_SELF
                        if (listener != null) {
                            listener.onFileDeleted(path);
                        }
                        break;
                    case 8: // CLOSE_WRITE
                        break;
                }
                break;
        }
    }

}

package com.tormerio.device.clean.junk.base;

import com.tormerio.device.clean.junk.CleanBinder;

/**
 * The junk service's binder: CleanBinder's receiving side, implemented by JunkCleanService.
 */
public abstract class JunkServiceBase extends CleanBinder.Stub {
}

/*
 * Checked engine exception holding a message and an optional public detail string.
 */
package com.cyroza.engine.error;

/**
 * 引擎异常类
 */
public final class EngineException extends Exception{
	public String detail; //错误详细描述
	public EngineException(String arg0) {
		super(arg0);
	}
}

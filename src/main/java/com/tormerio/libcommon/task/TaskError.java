package com.tormerio.libcommon.task;

/** An error that a {@link Task} holds until it is released. */
final class TaskError {
}

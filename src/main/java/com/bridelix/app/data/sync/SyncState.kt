package com.bridelix.app.data.sync

/**
 * Where the cloud sync stands: IDLE before the first run, SYNCING while one runs, then SUCCESS or
 * ERROR for the last run.
 */
enum class SyncState {
    IDLE,
    SYNCING,
    SUCCESS,
    ERROR
}

/*
 * Declares storage operations for WebNotification rows: inserting, deleting before a cutoff time,
 * deleting all, and observing rows by key.
 */
package com.zaldevik.android.db;

import androidx.lifecycle.LiveData;

import com.zaldevik.android.model.WebNotification;

import java.util.List;

public interface WebNotificationDao {

    void insert(WebNotification notification);

    void deleteExpiredBefore(long cutoffTimestampMillis);

    LiveData<List<WebNotification>> findByKey(String key);

    void deleteAll();
}

/*
 * Checks that a DownloadTask survives a trip through a Parcel: it is stored as a Parcelable array
 * in a Bundle, written out, and read back. The id, type, url, path and status must all come back
 * intact.
 */
package com.dordavo.android.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Bundle;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /** DownloadService hands its tasks on as a Parcelable array in an intent: each comes back whole, status included. */
    @Test
    public void aTaskSurvivesAParcelRoundTripWithItsProgress() {
        DownloadTask task = new DownloadTask();
        task.setId("42");
        task.setType(1);
        task.setUrl("http://127.0.0.1:8637/lrc/42.lrc");
        task.setPath("/sdcard/music/42.lrc");
        task.setStatus(2);
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("tasks", new DownloadTask[] { task });

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The parcel has to be rewound to position 0 before reading; otherwise readBundle would
        // start after the written data.
        parcel.setDataPosition(0);
        // The class loader lets the Bundle recreate DownloadTask objects when the array is read
        // back.
        Bundle back = parcel.readBundle(DownloadTask.class.getClassLoader());
        DownloadTask copy = (DownloadTask) back.getParcelableArray("tasks")[0];

        // A distinct object shows that the fields travelled through the parcel rather than being
        // shared by reference.
        assertNotSame(task, copy);
        assertEquals("42", copy.getId());
        assertEquals(1, copy.getType());
        assertEquals("http://127.0.0.1:8637/lrc/42.lrc", copy.getUrl());
        assertEquals("/sdcard/music/42.lrc", copy.getPath());
        assertEquals(2, copy.getStatus());
    }
}

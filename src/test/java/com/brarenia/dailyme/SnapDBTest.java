/*
 * Exercises SnapDB's project and reminder tables in Robolectric's SQLite database, and NotifObj's
 * Parcelable round trip. The database tests expect a fresh database to already hold one project,
 * and a reminder at 12 * 60 for project 1. Each database test opens the shared connection first
 * and closes it last.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.brarenia.dailyme.db.NotifObj;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnapDBTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own SnapDB.
     */
    private final SnapDB db = new SnapDB(RuntimeEnvironment.getApplication());

    @Test
    public void projectsRoundTrip() {
        db.open();
        assertEquals(1, db.nbProj());
        // addProj returns a long id, which is cast for getProj. The fourth constructor argument is
        // not stored, since the last picture reads back as "".
        ProObj added = db.getProj((int) db.addProj(new ProObj(0, "Cat", 3, "ignored")));
        assertEquals("Cat", added.getName());
        assertEquals(3, added.getNbpic());
        assertEquals("", added.getLastPic());
        assertEquals(added.getId(), db.getLastProj().getId());

        added.setLastPic("/p/last.jpg");
        added.setNbpic(7);
        db.updatePics(added);
        // updatePics writes 7, and addNbPicProj adds one, giving the 8 read below.
        db.addNbPicProj(added);
        ProObj read = db.getProj(added.getId());
        assertEquals("/p/last.jpg", read.getLastPic());
        assertEquals(8, read.getNbpic());

        db.deleteProj(read);
        // A deleted id reads back as null rather than throwing.
        assertNull(db.getProj(read.getId()));
        assertEquals(1, db.getAllProj().size());
        db.close();
    }

    @Test
    public void remindersRoundTripInTimeOrder() {
        db.open();
        // Times are minutes after midnight: 8 * 60 + 5 = 485 reads back as hour 8, minute 5.
        int id = (int) db.addNotif(new NotifObj(0, 1, 8 * 60 + 5));
        // The list is in time order, so 485 comes before the existing 720.
        List<NotifObj> all = db.getAllNotifs(1);
        assertEquals(id, all.get(0).getId());
        assertEquals(8, all.get(0).getHours());
        assertEquals(5, all.get(0).getMinutes());
        assertEquals(12 * 60, all.get(1).getTimestamp());

        NotifObj n = db.getNotif(id);
        n.setTimestamp(13 * 60);
        db.updateNotif(n);
        assertEquals(13 * 60, db.getNotif(id).getTimestamp());
        db.deleteNotif(n);
        assertNull(db.getNotif(id));
        // A project with no reminders gives null, not an empty list.
        assertNull(db.getAllNotifs(2));
        db.close();
    }

    @Test
    public void reminderSurvivesAParcelWithItsOldTime() {
        NotifObj n = new NotifObj(4, 1, 600);
        // Keeps 600 as the last timestamp before the current one moves to 615. The parcel must
        // carry both values.
        n.savedLastTimestamp();
        n.setTimestamp(615);
        Parcel parcel = Parcel.obtain();
        n.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start so that reading begins where writing began.
        parcel.setDataPosition(0);
        NotifObj read = NotifObj.CREATOR.createFromParcel(parcel);
        assertEquals(4, read.getId());
        assertEquals(1, read.getPRO_id());
        assertEquals(615, read.getTimestamp());
        assertEquals(600, read.getLastTimestamp());
    }
}

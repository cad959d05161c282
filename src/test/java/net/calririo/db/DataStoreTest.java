/*
 * Robolectric tests that open a fresh DBAdapter on the test application before each test and drive
 * the DAOs through it. The zan and user helpers build minimal entities. Each test saves lists
 * under one key and reads them back. It then saves under a different key to check that one user's
 * or record's save leaves other rows alone.
 */
package net.calririo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.entities.AudioEntity;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.ExpandEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.UserEntity;
import net.calririo.entities.ZanEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store: what the DAOs keep is read back per user, and replacing lists replaces them. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	private DBAdapter db;

	@Before
	public void open() {
		db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
	}

	private static ZanEntity zan(int record, long uid, String name) {
		ZanEntity z = new ZanEntity();
		z.setRecordid(record);
		z.setUid(uid);
		z.setSname(name);
		return z;
	}

	private static UserEntity user(String uid, String name) {
		UserEntity u = new UserEntity();
		u.setUid(uid);
		u.setSname(name);
		return u;
	}

	@Test
	public void likesOfARecordAreReplacedAndDeleted() {
		ZanDao zans = new ZanDao(db);
		zans.saveZanList("7", Arrays.asList(zan(7, 1, "王老师"), zan(7, 2, "李妈妈")));
		zans.saveZanList("8", Arrays.asList(zan(8, 1, "王老师")));
		// Record 7 is saved a second time with one like, after first having two. Only one is read
		// back, so a save replaces the record's earlier likes instead of adding to them.
		zans.saveZanList("7", Arrays.asList(zan(7, 2, "李妈妈")));

		assertEquals(1, zans.getZanList("7").size());
		assertEquals("李妈妈", zans.getZanList("7").get(0).getSname());
		// The delete removes only record 8's rows, and runs after record 7 was checked.
		zans.deleteZanListByRecordId("8");
		assertTrue(zans.getZanList("8").isEmpty());
	}

	@Test
	public void growthRecordsAreKeptPerLoginAndClassNewestFirst() {
		GrowthRecordDao records = new GrowthRecordDao(db);
		List<GrowthRecordEntity> list = new ArrayList<GrowthRecordEntity>();
		// Two records, with nids 3 and 5, for the same user; each has one like and no comments.
		for (int nid : new int[] { 3, 5 }) {
			GrowthRecordEntity r = new GrowthRecordEntity();
			r.setNid(nid);
			r.setUid("1001");
			r.setPtype(1);
			r.setContent("record " + nid);
			r.setUser(user("1001", "王老师"));
			r.setZanList(Arrays.asList(zan(nid, 2, "李妈妈")));
			// a record without senders is saved, and so are those after it
			r.setFromList(nid == 3 ? new ArrayList<UserEntity>() : Arrays.asList(user("3001", "李小宝")));
			r.setCommentList(new ArrayList<CommentEntity>());
			ExpandEntity expand = new ExpandEntity();
			expand.setRecordid(nid);
			if (nid == 5) {
				// a voice record without pictures keeps its voice
				expand.audioEntity = new AudioEntity();
				expand.audioEntity.audio_url = "http://cdn.example/voice5.amr";
			}
			r.setExpandEntity(expand);
			list.add(r);
		}
		// The records are saved under login 2001 and the keys "1" and "11"; the reads below change
		// one key at a time.
		assertTrue(records.saveGrowthRecordList("2001", list, "1", "11", true));

		List<GrowthRecordEntity> read = records.getGrowthRecordList("2001", "1", "11");
		assertEquals(2, read.size());
		// The higher nid, 5, comes back first even though it was added second.
		assertEquals(5, read.get(0).getNid());
		assertEquals("record 5", read.get(0).getContent());
		assertEquals("http://cdn.example/voice5.amr", read.get(0).getExpandEntity().audioEntity.audio_url);
		assertTrue(records.getGrowthRecordList("2001", "1", "12").isEmpty());
		assertTrue(records.getGrowthRecordList("2002", "1", "11").isEmpty());
		// Saving the records also stored their likes, which ZanDao can read by record id 5.
		assertEquals(1, new ZanDao(db).getZanList("5").size());

		// another login's save that clears its own cache leaves this login's records
		assertTrue(records.saveGrowthRecordList("2002", new ArrayList<GrowthRecordEntity>(), "1", "11", true));
		assertEquals(2, records.getGrowthRecordList("2001", "1", "11").size());
	}

	@Test
	public void addressBookGroupsAreKeptPerUser() {
		AddressBookGroupDao groups = new AddressBookGroupDao(db);
		AddressBookGroupEntity g = new AddressBookGroupEntity();
		g.setCid(11);
		g.setCname("大一班");
		g.setMemberIDs("1001,2001");
		// The final 0 stays the same in every save and read here, so only the user id varies.
		assertTrue(groups.saveAddressBookGroupList("2001", Arrays.asList(g), 0));

		assertEquals("大一班", groups.getAddressBookGroupList("2001", 0).get(0).getCname());
		// A user with nothing saved reads back null, not an empty list, unlike the zan and
		// growth-record reads above.
		assertNull(groups.getAddressBookGroupList("2002", 0));

		// another user's save of the same kind of list leaves this user's groups
		assertTrue(groups.saveAddressBookGroupList("2002", new ArrayList<AddressBookGroupEntity>(), 0));
		assertEquals("大一班", groups.getAddressBookGroupList("2001", 0).get(0).getCname());
	}
}

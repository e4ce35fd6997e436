/*
 * JUnit tests of the ProfileDeleteOps operations against an in-memory H2 database that is rebuilt
 * from schema.sql before each test. Each test inserts rows, runs one operation, then checks the
 * remaining row counts, the PasswordStore and the notices recorded in ClusterChannel.SENT as "type
 * data" strings. The helpers open their own JDBC connections, so they see only work the operations
 * have committed.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.cluster.ClusterChannel;
import com.wm.passman.PasswordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProfileDeleteOpsTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open. Without
	 * it, the database would be dropped each time the last helper connection closed.
	 */
	private static final String URL = "jdbc:h2:mem:tn;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void useDatabase() {
		// Datastore reads this property for every connection, so the code under test and the
		// helpers share one database.
		System.setProperty("tn.db.url", URL);
	}

	@BeforeEach
	void newTables() throws Exception {
		// Dropping every object and rerunning the schema gives each test empty tables. SENT is a
		// static list, so it is cleared as well.
		run("DROP ALL OBJECTS");
		run("RUNSCRIPT FROM 'classpath:/com/wm/app/tn/db/schema.sql'");
		ClusterChannel.SENT.clear();
	}

	@Test
	void deleteContactTakesItsAddresses() throws Exception {
		insert("Contact", "C1", "Ann");
		insert("PartnerContact", "P1", "C1");
		insert("Address", "A1", "C1", "1 Main St");
		insert("Address", "A2", "C1", "2 Main St");
		insert("PartnerAddress", "P1", "A2");
		// Address A2 is mapped to both P1 and P2, yet the test expects all of its mappings to go,
		// along with both addresses of contact C1.
		insert("PartnerAddress", "P2", "A2");

		ProfileDeleteOps.deleteContact("C1", "P1");

		assertEquals(0, count("Contact", "ContactID", "C1"));
		assertEquals(0, count("PartnerContact", "ContactID", "C1"));
		assertEquals(0, count("Address", "ContactID", "C1"));
		assertEquals(0, count("PartnerAddress", "AddressID", "A2"));
		// Only one notice is expected: type 1, which is PROFILE_CHANGE, for the partner that was
		// passed in. P2 gets none.
		assertEquals(List.of("1 {partnerID=P1}"), ClusterChannel.SENT);
	}

	@Test
	void deleteAddress() throws Exception {
		insert("Address", "A1", null, "1 Main St");
		insert("PartnerAddress", "P1", "A1");

		ProfileDeleteOps.deleteAddress("A1", "P1");

		assertEquals(0, count("Address", "AddressID", "A1"));
		assertEquals(0, count("PartnerAddress", "AddressID", "A1"));
		assertEquals(List.of("1 {partnerID=P1}"), ClusterChannel.SENT);
	}

	@Test
	void deleteDestinationOfOnePartnerRemovesItsPassword() throws Exception {
		String handle = PasswordHelper.createProfileDestinationHandle("D1");
		insert("Destination", "D1", "http://localhost/in");
		insert("PartnerDestination", "P1", "D1");
		// The password is stored under the handle derived from the destination ID, which is the
		// handle the operation is expected to remove.
		PasswordStore.store(handle, "secret");

		ProfileDeleteOps.deleteDestination("D1", "P1");

		assertEquals(0, count("Destination", "DestinationID", "D1"));
		assertEquals(0, count("PartnerDestination", "DestinationID", "D1"));
		// remove returning false shows that the operation already removed the password.
		assertFalse(PasswordStore.remove(handle));
		// Order matters here: the type 15 notice with the single handle and pwFlag 1 comes before
		// the profile-change notice.
		assertEquals(List.of("15 {pwHandle=" + handle + ", pwFlag=1}", "1 {partnerID=P1}"), ClusterChannel.SENT);
	}

	@Test
	void deleteDestinationForAllNotifiesEachPartner() throws Exception {
		insert("Destination", "D1", "http://localhost/in");
		insert("PartnerDestination", "P1", "D1");
		insert("PartnerDestination", "P2", "D1");

		// The one-argument overload takes no partner, and the test expects it to notify every
		// partner mapped to the destination.
		ProfileDeleteOps.deleteDestination("D1");

		assertEquals(0, count("Destination", "DestinationID", "D1"));
		assertEquals(0, count("PartnerDestination", "DestinationID", "D1"));
		// containsAll is used instead of equals because the test fixes neither the order of the
		// notices nor their total.
		assertTrue(ClusterChannel.SENT.containsAll(List.of("1 {partnerID=P1}", "1 {partnerID=P2}")));
	}

	@Test
	void deleteID() throws Exception {
		// The columns are the ID row, its owning partner and the value. The expected notice names
		// P1, which has to be found from the ID row.
		insert("PartnerIDs", "I1", "P1", "DUNS 123");

		ProfileDeleteOps.deleteID("I1");

		assertEquals(0, count("PartnerIDs", "IDID", "I1"));
		assertEquals(List.of("1 {partnerID=P1}"), ClusterChannel.SENT);
	}

	@Test
	void deletePartnerBinaryOfOneType() throws Exception {
		insert("PartnerBinary", "P1", 1, new byte[] {1});
		insert("PartnerBinary", "P1", 2, new byte[] {2});

		ProfileDeleteOps.deletePartnerBinary("P1", 2);

		// Counting by type alone is enough because P1 is the only partner with binaries. Type 1
		// must survive, leaving one row.
		assertEquals(0, count("PartnerBinary", "BinaryType", 2));
		assertEquals(1, count("PartnerBinary", "PartnerID", "P1"));
		assertEquals(List.of("1 {partnerID=P1}"), ClusterChannel.SENT);
	}

	@Test
	void safeDeleteProfileStoresTheFlagAndMarksTheCachedSummary() throws Exception {
		insert("Partner", "P1", "Active", false);
		ProfileSummary summary = new ProfileSummary();
		// The cached summary starts with no status, and the assertions read this same object, so
		// the operation must change it in place.
		ProfileCacheOps.putOnSummaries("P1", summary);

		assertEquals(1, ProfileDeleteOps.safeDeleteProfile("P1", true));
		assertEquals(1, count("Partner", "Deleted", true));
		// Setting the flag to true also sets the cached status to Inactive.
		assertEquals("Inactive", summary.getStatus());
		assertTrue(summary.isDeleted());

		// Clearing the flag again updates one row and the cached flag. Each of the two calls sends
		// one profile-change notice.
		assertEquals(1, ProfileDeleteOps.safeDeleteProfile("P1", false));
		assertEquals(0, count("Partner", "Deleted", true));
		assertFalse(summary.isDeleted());
		assertEquals(Collections.nCopies(2, "1 {partnerID=P1}"), ClusterChannel.SENT);
	}

	@Test
	void deleteProfileLeavesOnlyThePartnerRowFlaggedDeleted() throws Exception {
		String handle = PasswordHelper.createProfileDestinationHandle("D1");
		insert("Partner", "P1", "Active", false);
		insert("PartnerIDs", "I1", "P1", "DUNS 123");
		insert("Contact", "C1", "Ann");
		insert("PartnerContact", "P1", "C1");
		insert("Address", "A1", "C1", "1 Main St");
		insert("Address", "A2", null, "2 Main St");
		insert("PartnerAddress", "P1", "A2");
		insert("Destination", "D1", "http://localhost/in");
		insert("PartnerDestination", "P1", "D1");
		insert("PartnerBinary", "P1", 1, new byte[] {1});
		insert("ExtendedField", "P1", "region", "north");
		insert("RemotePartner", "P1", "http://localhost/remote");
		insert("PartnerProfileGroup", "P1", "buyers");
		insert("DLSAssociation", "P1", "archive");
		PasswordStore.store(handle, "secret");
		ProfileSummary cached = new ProfileSummary();
		cached.setStatus("Cached");
		// The cached status "Cached" differs from the stored "Active", which lets the test tell a
		// reread summary from the old cached one.
		ProfileCacheOps.putOnSummaries("P1", cached);

		ProfileDeleteOps.deleteProfile("P1");

		for (String table : List.of("PartnerIDs", "PartnerContact", "PartnerAddress", "PartnerDestination",
				"PartnerBinary", "ExtendedField", "RemotePartner", "PartnerProfileGroup", "DLSAssociation")) {
			assertEquals(0, count(table, "PartnerID", "P1"), table);
		}
		// A sum of non-negative counts is zero only if every count is zero. Contact C1, both
		// addresses and destination D1 must all be gone.
		assertEquals(0, count("Contact", "ContactID", "C1") + count("Address", "Line", "1 Main St")
				+ count("Address", "AddressID", "A2") + count("Destination", "DestinationID", "D1"));
		// The partner row itself stays in place, with only its deleted flag set.
		assertEquals(1, count("Partner", "Deleted", true));
		assertFalse(PasswordStore.remove(handle));
		ProfileSummary reloaded = ProfileCacheOps.getFromSummaries("P1");
		// The cache now holds a summary reread from the database, so its status is the stored
		// "Active" rather than "Cached".
		assertEquals("Active", reloaded.getStatus());
		assertTrue(reloaded.isDeleted());
		// Profile deletion sends its handles as a list under pwHandles with pwFlag 2, unlike the
		// single pwHandle with pwFlag 1 of deleteDestination.
		assertTrue(ClusterChannel.SENT.contains("15 {pwHandles=[" + handle + "], pwFlag=2}"));
	}

	@Test
	void partsStillMappedToAnotherPartnerSurvive() throws Exception {
		insert("Contact", "C1", "Ann");
		insert("Address", "A1", null, "1 Main St");
		insert("Destination", "D1", "http://localhost/in");
		for (String partnerID : List.of("P1", "P2")) {
			insert("PartnerContact", partnerID, "C1");
			insert("PartnerAddress", partnerID, "A1");
			insert("PartnerDestination", partnerID, "D1");
		}

		ProfileDeleteOps.deleteContact("C1", "P1");
		ProfileDeleteOps.deleteAddress("A1", "P1");
		// Each part is mapped to both partners, so deleting it for P1 should remove only P1's
		// mapping and leave the part row for P2.
		ProfileDeleteOps.deleteDestination("D1", "P1");

		assertEquals(1, count("Contact", "ContactID", "C1"));
		assertEquals(1, count("Address", "AddressID", "A1"));
		assertEquals(1, count("Destination", "DestinationID", "D1"));
		for (String table : List.of("PartnerContact", "PartnerAddress", "PartnerDestination")) {
			assertEquals(0, count(table, "PartnerID", "P1"), table);
			assertEquals(1, count(table, "PartnerID", "P2"), table);
		}
	}

	@Test
	void unknownPartsEndInTheirMessages() {
		// These are the exact messages the operations are expected to throw: for an unknown
		// destination, for an unknown ID row, and for an address delete that removed zero rows.
		assertEquals("Destination D9 does not exist.", assertThrows(ProfileStoreException.class,
				() -> ProfileDeleteOps.deleteDestination("D9")).getMessage());
		assertEquals("Partner ID I9 does not exist.", assertThrows(ProfileStoreException.class,
				() -> ProfileDeleteOps.deleteID("I9")).getMessage());
		assertEquals("Deleting address A9 removed 0 rows, not one.", assertThrows(ProfileStoreException.class,
				() -> ProfileDeleteOps.deleteAddress("A9", "P1")).getMessage());
	}

	private static void run(String sql) throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			// The connection uses JDBC's default auto-commit, so each statement is committed
			// before the code under test opens its own connections.
			conn.createStatement().execute(sql);
		}
	}

	private static void insert(String table, Object... values) throws Exception {
		// Builds one placeholder per value, for example three values give "?, ?, ?". Values bind
		// by position, so they must follow the table's column order in schema.sql.
		String marks = String.join(", ", Collections.nCopies(values.length, "?"));
		try (Connection conn = DriverManager.getConnection(URL);
				PreparedStatement stmt = conn.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
			for (int i = 0; i < values.length; i++) {
				// setObject lets nulls, Integers, Booleans and byte arrays go through one helper.
				// JDBC parameter indexes start at 1.
				stmt.setObject(i + 1, values[i]);
			}
			stmt.executeUpdate();
		}
	}

	private static int count(String table, String column, Object value) throws Exception {
		try (Connection conn = DriverManager.getConnection(URL);
				PreparedStatement stmt = conn.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?")) {
			stmt.setObject(1, value);
			ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}
}

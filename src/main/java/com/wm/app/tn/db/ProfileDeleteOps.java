package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.passman.PasswordManagerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileDeleteOps extends ProfileCacheOps{
	
	/**
	 * Delete a contact mapping.  If there are no more mappings for this contact,
	 * also delete the contact.
	 * @param contactID
	 */
	public static void deleteContact(String contactID, String partnerID) 
	throws SQLException, ProfileStoreException{

		Connection conn = null;
		try{
			conn = Datastore.getConnection();
			deleteContact(conn, contactID, partnerID);
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
		
		removeFromProfiles(partnerID);
		ProfileStore.notifyProfileChange(partnerID);
	}

	public static void deleteContact(Connection conn, String contactID,
				String partnerID)
			throws SQLException, ProfileStoreException {

		// get count of uses of this contact
		int count = ProfileChecker.getPtnrContactCount(conn, contactID);
		
		// delete the current partner-contact mapping
		deleteCntMapping(conn, contactID, partnerID);

		// if there is only one usage, we can go ahead and delete the contact
		if (count <= 1){
			PreparedStatement stmt = null;

			// delete the addresses for this contact
			deleteAddresses(conn, contactID);

			stmt = SQLStatements.prepareStatement(conn, "pro.del.contact");
			// delete the contact
			SQLWrappers.setString(stmt, 1, contactID);
	
			int rows = stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);
			if (rows != 1) {
				// Thrown when the contact row count is not exactly one, after the mapping and
				// addresses are already gone on this connection.
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4177, Integer.valueOf(rows), contactID));
			}
		}
	}

	private static void deleteCntMapping(Connection conn, String contactID,
			String partnerID) throws SQLException {
		PreparedStatement stmt = null;
		
		try{
			stmt = SQLStatements.prepareStatement(conn, "pro.del.cntMapping");
			SQLWrappers.setString(stmt, 1, partnerID);
			SQLWrappers.setString(stmt, 2, contactID);
			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	private static void deleteAddresses(Connection conn, String contactID) 
	throws SQLException, ProfileStoreException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> addrIDs = new ArrayList<String>();
		
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.select.contactaddr");
			SQLWrappers.setString(stmt, 1, contactID);

			rs = stmt.executeQuery();
			while (rs.next()){
				addrIDs.add(rs.getString(1));
			}
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}

		Iterator<String> addrIterator = addrIDs.iterator();
		while(addrIterator.hasNext()){
			// Passing null partner ID makes deleteAddrMapping drop all partner mappings of the
			// address, not one partner's, before the address row itself is deleted.
			deleteAddress(conn, addrIterator.next(), null);
		}
	}

	/**
	 * Delete an address mapping.  If there are no more mappings for this address,
	 * also delete the address.
	 * @param addressID
	 */
	public static void deleteAddress(String addressID, String partnerID) 
	throws SQLException, ProfileStoreException {

		Connection conn = null;
		try{
			conn = Datastore.getConnection();
			deleteAddress(conn, addressID, partnerID);
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
		
		removeFromProfiles(partnerID);
		ProfileStore.notifyProfileChange(partnerID);
	}

	public static void deleteAddress(Connection conn, String addressID, String partnerID)
			throws SQLException, ProfileStoreException {

		PreparedStatement stmt = null;
		// get count of uses of this address
		int count = ProfileChecker.getPtnrAddrCount(conn, addressID);

		// delete the current partner-address mapping
		deleteAddrMapping(conn, addressID, partnerID);
		
		// if there is only one usage, or all were deleted, we can go ahead and delete the address;
		if (count <= 1 || partnerID == null){
			stmt = SQLStatements.prepareStatement(conn, "pro.del.address");

			// delete the address
			SQLWrappers.setString(stmt, 1, addressID);
			
			int rows = stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);
			
			if (rows != 1) {
				// Any row count other than one is an error, including zero when the address was
				// already gone.
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4178, Integer.valueOf(rows), addressID));
			}
		}
	}

	private static void deleteAddrMapping(Connection conn, String addressID,
			String partnerID) throws SQLException {
		PreparedStatement stmt = null;

		try{
			// A null partner ID selects a statement that removes every mapping of the address
			// rather than one partner's mapping.
			if (partnerID != null) {
				stmt = SQLStatements.prepareStatement(conn, "pro.del.addrMapping.partneridNotNull");
				SQLWrappers.setString(stmt, 1, partnerID);
				SQLWrappers.setString(stmt, 2, addressID);
			} else {
				stmt = SQLStatements.prepareStatement(conn, "pro.del.addrMapping.partneridNull");
				SQLWrappers.setString(stmt, 1, addressID);
			}

			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Delete a destination and update all Partner Profiles that 
	 * reference this Destination.
	 * 
	 * @param destID
	 * @exception ProfileStoreException
	 * @exception SQLException
	 */
	public static void deleteDestination(String destID) 
	throws SQLException, ProfileStoreException {

	    deleteDestination(destID, null);
	}
	
	/**
	 * Delete a destination for a particular partner.
	 * 
	 * @param destID
	 * @param partnerID the partner whose Profile needs to be updated, can be null
	 * @exception ProfileStoreException
	 * @exception SQLException
	 */
	public static void deleteDestination(String destID, String partnerID) 
	throws SQLException, ProfileStoreException {

		// With no partner given, every partner of this destination is refreshed; the list is
		// read before the delete removes their mappings.
		List<String> ptnrProfileIds = partnerID == null ? ProfileOps.getPtnrsOfDest(destID) : null;
		Connection conn = null;
		try{
			conn = Datastore.getConnection();
			deleteDestination(conn, destID, partnerID);
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
		
		//update the affected profiles
		if (partnerID != null) {
		    
		    removeFromProfiles(partnerID);
		    ProfileStore.notifyProfileChange(partnerID);
		    
		} else {
		    
		    for(String ptnrProfileId : ptnrProfileIds) {
		    
			removeFromProfiles(ptnrProfileId);
			ProfileStore.notifyProfileChange(ptnrProfileId);
		    }
		}
		
		
	}


	/**
	 * Delete a destination together with all of its partner mappings,
	 * using the given connection.
	 * 
	 * @param conn
	 * @param destID
	 * @exception ProfileStoreException
	 * @exception SQLException
	 */
	public static void deleteDestination(Connection conn, String destID)
		throws SQLException, ProfileStoreException {

		// check if the destination exists
		if (ProfileChecker.destinationExists(conn, destID) == false) {
			throw new ProfileStoreException(
				SystemLog2.clientFormat(3, 4085, destID));
		}
		
		PreparedStatement stmt = null;
		try{
			// kill partner mappings
			stmt = SQLStatements.prepareStatement(conn, "pro.del.ptnrDestMapping");
			SQLWrappers.setString(stmt, 1, destID);
			stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);

			// delete the destination
			stmt = SQLStatements.prepareStatement(conn, "pro.del.destination");
			SQLWrappers.setString(stmt, 1, destID);

			int rows = stmt.executeUpdate();
			String handle = PasswordHelper.createProfileDestinationHandle(destID);
			// The password is removed before the row count is checked, so a failed delete still
			// loses the stored password.
			deletePassword(handle);
			
			if (rows != 1) {
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4179, Integer.valueOf(rows), destID));
			}
			    
			IData notifyData = prepareNotifyDataDelete(destID);
			// Sent only after the row check passes, carrying the destination's password handle
			// with flag 1 for a single handle.
			ClusterSyncUtil.notifyChange(15, notifyData);
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Delete a destination mapping.  If there are no other mappings
	 * for the destination, delete the destination, as well.
	 * @param conn
	 * @param destID
	 * @param partnerID
	 * @exception ProfileStoreException
	 * @exception SQLException
	 */
	public static void deleteDestination(Connection conn, String destID, String partnerID)
		throws SQLException, ProfileStoreException {

		// check if the destination exists
		if (ProfileChecker.destinationExists(conn, destID) == false) {
			throw new ProfileStoreException(
				SystemLog2.clientFormat(3, 4085, destID));
		}
		
		PreparedStatement stmt = null;
		
		try {
			
			// count number of mappings for this destination
		    int count = ProfileChecker.getPtnrDestCount(conn, destID);
		    deleteDestMapping(conn, destID, partnerID);
	
			// if there is only one partner-dest mapping, or all were deleted, delete this too
			if (count <= 1 || partnerID == null) {
	
				// delete the destination
				stmt = SQLStatements.prepareStatement(conn, "pro.del.destination");
				SQLWrappers.setString(stmt, 1, destID);
	
				int rows = stmt.executeUpdate();
	
			    String handle = PasswordHelper.createProfileDestinationHandle(destID);
				// As in the two-argument overload, the password is dropped before the row count is
				// checked.
				deletePassword(handle);
	
				if (rows != 1) {
					throw new ProfileStoreException(SystemLog2.clientFormat(3, 4179, Integer.valueOf(rows), destID));
				}
				
			}
			IData notifyData = prepareNotifyDataDelete(destID);
			// Sent even when the destination itself survives because other partners still map to
			// it.
			ClusterSyncUtil.notifyChange(15, notifyData);
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	private static void deleteDestMapping(Connection conn, String destinationID, String partnerID)
			throws SQLException {
		PreparedStatement stmt = null;

		try {
		    // A null partner ID reuses the statement that removes all partner mappings of the
		    // destination.
		    if (partnerID != null) {
				stmt = SQLStatements.prepareStatement(conn, "pro.del.DestMapping");
				SQLWrappers.setString(stmt, 1, partnerID);
				SQLWrappers.setString(stmt, 2, destinationID);
		    } else {
				stmt = SQLStatements.prepareStatement(conn, "pro.del.ptnrDestMapping");
				SQLWrappers.setString(stmt, 1, destinationID);
			}
		    stmt.executeUpdate();
		} finally {
		    SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * Delete a password from the password manager for the password handle.
	 * 
	 * @param inHandle
	 * @return success = true / failure = false;
	 * @throws ProfileStoreException
	 */
	private static boolean deletePassword(String inHandle) throws ProfileStoreException {
		try {
			return PasswordHelper.removePassword(inHandle);
		} catch (PasswordManagerException pme) {
			// A password manager failure becomes a ProfileStoreException; a false result from
			// removePassword is returned, and callers here ignore it.
			throw new ProfileStoreException (SystemLog2.clientFormat(2, 1071, "profile destination", inHandle));
		}
	}
	
	private static IData prepareNotifyDataDelete (String inDestId) {
		IData returnData = IDataFactory.create();
		String handle = PasswordHelper.createProfileDestinationHandle(inDestId);
		ClusterSyncUtil.addPwHandleData(returnData, handle, 1);
		return returnData;
	}
	
	public static void deleteID(String partnerIDID) 
	throws SQLException, ProfileStoreException {

		Connection conn = null;
		String profileId = null;
		try{
			conn = Datastore.getConnection();
			
			// get internal partner ID before deleting id
			profileId = ProfileIDOps.getInternalIDByPartnerIDID(partnerIDID);
			
			deleteID(conn, partnerIDID);
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
		
		removeFromProfiles(profileId);
		ProfileStore.notifyProfileChange(profileId);
	}

	public static void deleteID(Connection conn, String partnerIDID)
		throws SQLException, ProfileStoreException {

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "pro.del.id");
			SQLWrappers.setString(stmt, 1, partnerIDID);

			int rows = stmt.executeUpdate();

			if (rows == 0) {
				// Only zero rows is an error; more than one matched row is accepted.
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4108, partnerIDID));
			}
			
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	public static void deletePartnerBinary(String partnerID, int binaryType) 
	throws SQLException, ProfileStoreException {

		Connection conn = null;
		try{
			conn = Datastore.getConnection();
			deletePartnerBinary(conn, partnerID, binaryType);
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
		    if (conn != null) {
			    Datastore.releaseConnection(conn);
		    }
		}

		removeFromProfiles(partnerID);
		ProfileStore.notifyProfileChange(partnerID);
		
	}

	public static void deletePartnerBinary(Connection conn, String partnerID,
				int binaryType)
			throws SQLException, ProfileStoreException {

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "pro.del.binary");
			SQLWrappers.setString(stmt, 1, partnerID);
			// The binary type is bound as its decimal string form.
			stmt.setString(2, Integer.toString(binaryType));

			stmt.executeUpdate();

		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Set the deleted flag of a partner profile.
	 * @param partnerID partner whose profile is being deleted
	 * @param delete value to store in the deleted flag
	 * @return number of updated rows
	 * @exception SQLException
	 */
	public static int safeDeleteProfile(String partnerID, boolean delete) 
	throws SQLException {
		Connection conn = null;
		int status;
		try{
			conn = Datastore.getConnection();
			status = safeDeleteProfile(conn, partnerID, delete);
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
		
		removeFromProfiles(partnerID);
		try {
			// The summary is updated in place under the key's write lock, so readers see status
			// and deleted flag change together.
			acquireWriteLockOnSummariesKey(partnerID);
			ProfileSummary summary = ProfileCacheOps.getFromSummaries(partnerID);
			if (summary != null) {
			    summary.setStatus("Inactive");
			    summary.setDeleted(delete);
			}
		} finally {
			releaseWriteLockOnSummariesKey(partnerID);
		}
		ProfileStore.notifyProfileChange(partnerID);
		return status;
	}

	public static int safeDeleteProfile(Connection conn, String partnerID, boolean delete)
			throws SQLException {

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.deleted");
			SQLWrappers.setBoolean(stmt, 1, delete);
			SQLWrappers.setString(stmt, 2, partnerID);

			return stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	public static void deleteProfile(String partnerID)  
	throws SQLException, ProfileStoreException {
		
		Connection conn = null;
		try{
			conn = Datastore.getConnection();
			deleteProfile(conn, partnerID);
		} catch (SQLException sqlex){
			// No handleSQLException here, unlike the other wrappers; deleteProfile(conn, ...)
			// already handled it before rethrowing.
			throw sqlex;
		} finally {
			if (conn != null) {
				Datastore.releaseConnection(conn);
			}
		}
		
		removeFromProfiles(partnerID);
		// The summary is reloaded from the store after the delete and put back on the cache,
		// replacing the stale entry.
		ProfileSummary summ = ProfileSummaryOps.getProfileSummary(partnerID);
		putOnSummaries(partnerID, summ);
		ProfileStore.notifyProfileChange(partnerID);
	}

	public static void deleteProfile(Connection conn, String partnerID) throws SQLException, ProfileStoreException{
		PreparedStatement stmt = null;
		try{
			// get all addresses, contacts, and destinations for this partner ID
			List<String> addressIDs = getAddressIDs(conn, partnerID);
			List<String> contactIDs = getContactIDs(conn, partnerID);
			List<String> destIDs = getDestIDs(conn, partnerID);

			// for each address, contact, and destination, call the deleteXXX() methods
			for (int cnt=0 ; cnt<addressIDs.size() ; cnt++) {
				// Addresses are deleted before contacts; deleteContact also deletes a contact's
				// addresses through deleteAddress with a null partner ID, which removes every
				// mapping of those addresses.
				deleteAddress(conn, addressIDs.get(cnt), partnerID);
			}
			for (int cnt=0 ; cnt<contactIDs.size() ; cnt++) {
				deleteContact(conn, contactIDs.get(cnt), partnerID);
			}
			
            // remove the stored passwords of this partner's destinations
            cleanUpPartnerDestinations(conn, partnerID);
			for (int cnt=0 ; cnt<destIDs.size() ; cnt++) {
				// Runs on conn, so the destinations commit or roll back with the rest of this
				// profile delete.
				deleteDestination(conn, destIDs.get(cnt), partnerID);
			}

			// delete the partner's IDs (but no Exception if none exist)
			stmt = SQLStatements.prepareStatement(conn, "pro.del.partner.ids");
			SQLWrappers.setString(stmt, 1, partnerID);
			stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);

			// delete the partner's binaries (but no Exception if none exist)
			stmt = SQLStatements.prepareStatement(conn, "pro.del.partner.binaries");
			SQLWrappers.setString(stmt, 1, partnerID);
			stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);

			// delete the partner's extended fields (but no Exception if none exist)
			stmt = SQLStatements.prepareStatement(conn, "pro.del.partner.extflds");
			SQLWrappers.setString(stmt, 1, partnerID);
			stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);

			// delete Remote partner if it exists
			stmt = SQLStatements.prepareStatement(conn, "pro.del.remote");
			SQLWrappers.setString(stmt, 1, partnerID);
			stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);
			
			// delete the partner's profile group entries (but no Exception if none exist)
			stmt = SQLStatements.prepareStatement(conn, "delete.ptnrprofgrp.pid");
			SQLWrappers.setCharString(stmt, 1,partnerID);
			stmt.executeUpdate();
			
			// delete the partner's association with DLS (but no Exception if none exists)
			DLSOperations.deletePartnerAssociationWithDLS(partnerID);

		} catch(SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
		
		// finally mark the partner as deleted
		safeDeleteProfile(conn, partnerID, true);
	}

	/**
	 * Returns all addressIDs of a partner in a list. 
	 * @param conn
	 * @param partnerID
	 * @return the address IDs
	 */ 
	private static List<String> getAddressIDs(Connection conn, String partnerID) 
	throws SQLException
	{
	    PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<String> addressIDs = new ArrayList<String>();
		
		try{
		    pstmt = SQLStatements.prepareStatement(conn, "pro.select.addressIDs");
			SQLWrappers.setString(pstmt, 1, partnerID);
		    rs = pstmt.executeQuery();
		    while(rs.next()) {
		    	addressIDs.add(rs.getString(1));
		    }
		} finally {
		    if (rs != null) {
			rs.close();
		    }
		    SQLStatements.releaseStatement(pstmt);
		}
		return addressIDs;
	}

	/**
	 * Returns all contactIDs of a partner in a list. 
	 * @param conn
	 * @param partnerID
	 * @return the contact IDs
	 */ 
	private static List<String> getContactIDs(Connection conn, String partnerID) 
	throws SQLException
	{
	    PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<String> contactIDs = new ArrayList<String>();
		
		try{
		    pstmt = SQLStatements.prepareStatement(conn, "pro.select.contactIDs");
			SQLWrappers.setString(pstmt, 1, partnerID);
		    rs = pstmt.executeQuery();
		    while(rs.next()) {
		    	contactIDs.add(rs.getString(1));
		    }
		} finally {
		    if (rs != null) {
			rs.close();
		    }
		    SQLStatements.releaseStatement(pstmt);
		}
		return contactIDs;
	}

	/**
	 * Returns all destinationIDs of a partner in a list. 
	 * @param conn
	 * @param partnerID
	 * @return the destination IDs
	 */ 
	private static List<String> getDestIDs(Connection conn, String partnerID) 
	throws SQLException
	{
	    PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<String> destIDs = new ArrayList<String>();
		
		try{
		    pstmt = SQLStatements.prepareStatement(conn, "pro.select.destIDs");
			SQLWrappers.setString(pstmt, 1, partnerID);
		    rs = pstmt.executeQuery();
		    while(rs.next()) {
		    	destIDs.add(rs.getString(1));
		    }
		} finally {
		    if (rs != null) {
			rs.close();
		    }
		    SQLStatements.releaseStatement(pstmt);
		}
		return destIDs;
	}
	
    // Remove the stored passwords of this partner's destinations and notify the cluster
    private static void cleanUpPartnerDestinations(Connection conn, String partnerID) 
    throws SQLException, ProfileStoreException
    {
    
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList<String> handles = null;
        try {
            pstmt = SQLStatements.prepareStatement(conn, "pro.select.pwhandle.destinations");
            pstmt.setString(1, partnerID);
            rs = pstmt.executeQuery(); 
            handles = new ArrayList<String>();
            while (rs.next()) {
                String nextDestId = rs.getString(1);
                String nextHandle =  PasswordHelper.createProfileDestinationHandle(nextDestId);
                deletePassword(nextHandle);
                handles.add(nextHandle);
            }
            // A notice is sent even when no destinations were found; its handle array is then
            // empty, with flag 2 marking a list of handles.
            IData notifyData = prepareNotifyDataDeleteAll(handles);
            ClusterSyncUtil.notifyChange(15, notifyData);
        } finally {
            SQLWrappers.close(rs);
            SQLStatements.releaseStatement(pstmt);
        }
    
    } 
    
    private static IData prepareNotifyDataDeleteAll(List<String> inHandleList) {
        IData returnData = IDataFactory.create();
        if (inHandleList != null) {
            String[] handles = inHandleList.toArray(new String[inHandleList.size()]);
            ClusterSyncUtil.addPwHandleData(returnData, handles, 2);
        }
        return returnData;
    }
}

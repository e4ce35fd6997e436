/*
 * Command-line driver for the profile delete operations. The first argument picks one
 * ProfileDeleteOps operation and the remaining arguments are passed to it, as strings or parsed to
 * int or boolean. A ProfileStoreException prints its message and ends the process with status 1.
 * Any other exception, including a bad operation name or a missing argument, propagates out of
 * main.
 */
import com.wm.app.tn.db.ProfileDeleteOps;
import com.wm.app.tn.profile.ProfileStoreException;

/**
 * Runs one delete operation of the partner-profile store against the database
 * that the system property tn.db.url names, and prints what came back.
 */
public class ProfileDelete {

	public static void main(String[] args) throws Exception {
		try {
			// With no arguments, args[0] throws ArrayIndexOutOfBoundsException before any
			// operation runs. Too few arguments for the chosen operation fail the same way.
			switch (args[0]) {
			case "deleteContact" -> ProfileDeleteOps.deleteContact(args[1], args[2]);
			case "deleteAddress" -> ProfileDeleteOps.deleteAddress(args[1], args[2]);
			// The partner ID is optional here: with only two arguments, null is passed in its
			// place.
			case "deleteDestination" -> ProfileDeleteOps.deleteDestination(args[1], args.length > 2 ? args[2] : null);
			case "deleteID" -> ProfileDeleteOps.deleteID(args[1]);
			case "deletePartnerBinary" -> ProfileDeleteOps.deletePartnerBinary(args[1], Integer.parseInt(args[2]));
			case "safeDeleteProfile" -> {
				// safeDeleteProfile returns a row count, so this case prints its own line and
				// returns early, skipping the shared "deleted" line below.
				System.out.println(ProfileDeleteOps.safeDeleteProfile(args[1], Boolean.parseBoolean(args[2])) + " rows updated");
				return;
			}
			case "deleteProfile" -> ProfileDeleteOps.deleteProfile(args[1]);
			default -> throw new IllegalArgumentException("unknown operation " + args[0]);
			}
			System.out.println("deleted");
		} catch (ProfileStoreException pse) {
			System.out.println(pse.getMessage());
			System.exit(1);
		}
	}
}

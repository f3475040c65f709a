// Stand-in for the Nexgo OAF SDK's data hub (oaf.datahub.DatahubInit): the one instance the app
// creates when it sets up the reader link; the simulated reader keeps its data itself.
package oaf.datahub;

public class DatahubInit {

    private static DatahubInit instance;

    public static synchronized DatahubInit getInstance() {
        if (instance == null) {
            instance = new DatahubInit();
        }
        return instance;
    }
}

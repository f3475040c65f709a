// Stand-in for the Nexgo OAF SDK's "twenty-one" device information
// (com.nexgo.oaf.key.DeviceTwentyOne); the app only names the type in callbacks it leaves empty.
package com.nexgo.oaf.key;

public class DeviceTwentyOne {
}

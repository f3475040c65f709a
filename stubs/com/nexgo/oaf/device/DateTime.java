// Stand-in for the Nexgo OAF SDK's reader date and time (com.nexgo.oaf.device.DateTime); the app
// only names the type in a callback it leaves empty.
package com.nexgo.oaf.device;

public class DateTime {
}

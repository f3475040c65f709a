// Stand-in for the Nexgo OAF SDK's amount entry result (com.nexgo.oaf.peripheral.ResultInputAmount);
// the app only names the type in callbacks it leaves empty.
package com.nexgo.oaf.peripheral;

public class ResultInputAmount {
}

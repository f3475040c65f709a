// Stand-in for the Nexgo OAF SDK's key check result (com.nexgo.oaf.key.CheckKeyResult); the app
// only names the type in callbacks it leaves empty.
package com.nexgo.oaf.key;

public class CheckKeyResult {
}

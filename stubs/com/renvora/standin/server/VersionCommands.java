/*
 * Part of the stand-in for the app's server (see ServerStandIn): updating the app. The version on
 * offer is ServerStandIn.offeredVersion; its package is the file its URL names under
 * ServerStandIn.FILES. VERSION_QUERY (1570) and the plain version check at
 * CommandBean.CHECK_VERSION_URL answer it; while it is a forced update (FORCEUPT "1"), every other
 * command from an older app (BuildVersion of the envelope) is refused with ret_code "11", on which
 * the app asks for the version and shows the update.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class VersionCommands {
    /** ret_code of a request from an app older than the forced update on offer. */
    public static final String RET_UPDATE = "11";
    /** Path of CommandBean.CHECK_VERSION_URL on this server. */
    static final String CHECK_VERSION_PATH = URI.create(CommandBean.CHECK_VERSION_URL).getPath();

    private VersionCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.VERSION_QUERY, "VERSION_QUERY", VersionCommands::versionQuery);
    }

    /**
     * Body {VERID = the app's version code} -> the version on offer: VERID, VERNAME, VERREMARK,
     * SYSTEM, FORCEUPT, URL (Base64 of the package's address), SIZE (of the package, bytes).
     */
    static JsonObject versionQuery(Command command) {
        JsonObject reply = command.server.version();
        reply.addProperty("URL", Base64.getEncoder().encodeToString(
                ServerStandIn.text(reply, "URL").getBytes(StandardCharsets.UTF_8)));
        reply.addProperty("SIZE", packageSize(command.server));
        return reply;
    }

    /**
     * {app_id, version_code, platform} -> the version on offer as VersionInfo reads it:
     * version_code, version_name, version_desc, force_update, url, app_size.
     */
    static JsonObject checkVersion(ServerStandIn server, JsonObject request) {
        JsonObject version = server.version();
        JsonObject reply = new JsonObject();
        reply.addProperty("version_code", number(ServerStandIn.text(version, "VERID")));
        reply.addProperty("version_name", ServerStandIn.text(version, "VERNAME"));
        reply.addProperty("version_desc", ServerStandIn.text(version, "VERREMARK"));
        reply.addProperty("force_update", number(ServerStandIn.text(version, "FORCEUPT")));
        reply.addProperty("url", ServerStandIn.text(version, "URL"));
        reply.addProperty("app_size", packageSize(server));
        return reply;
    }

    /** Refuses (ret_code "11") a command other than the version query and the ticket from an app older than a forced update. */
    static void refuseOutdated(Command command, int commandId) throws Refusal {
        JsonObject offered = command.server.offeredVersion;
        if (commandId != CommandBean.VERSION_QUERY && commandId != CommandBean.GET_TICKET
                && "1".equals(ServerStandIn.text(offered, "FORCEUPT"))
                && number(ServerStandIn.text(offered, "VERID"))
                        > number(ServerStandIn.text(command.envelope, "BuildVersion"))) {
            throw new Refusal(RET_UPDATE, "当前版本已停用，请更新到最新版本");
        }
    }

    /** The size of the package file the offered URL names on this server, 0 when there is none. */
    private static long packageSize(ServerStandIn server) {
        return new File(ServerStandIn.FILES, ServerStandIn.text(server.offeredVersion, "URL")).length();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

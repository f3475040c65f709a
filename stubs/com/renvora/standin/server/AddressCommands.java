/*
 * Part of the stand-in for the app's server (see ServerStandIn): the customer's shipping
 * addresses: ADDR (the list, also read by the device order screens), ADDR_ADD, ADDR_SAVE and
 * ADDR_DEL. They are kept in User.addresses, each as the app reads it (ADDRESS_ID, ACCEPT_PERSON,
 * PHONE, PROVINCE, CITY, DISTRICT, ADDRESS_DETAIL; the regions by their ids in the app's jlacc.db).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class AddressCommands {
    private static final String[] FIELDS = {"ACCEPT_PERSON", "PHONE", "PROVINCE", "CITY", "DISTRICT", "ADDRESS_DETAIL"};

    private AddressCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.ADDR, "ADDR", AddressCommands::list);
        server.command(CommandBean.ADDR_ADD, "ADDR_ADD", AddressCommands::add);
        server.command(CommandBean.ADDR_SAVE, "ADDR_SAVE", AddressCommands::save);
        server.command(CommandBean.ADDR_DEL, "ADDR_DEL", AddressCommands::delete);
    }

    /** Body {USERMP = the customer id} -> {ADDR = the customer's addresses, oldest first}. */
    static JsonObject list(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonArray addresses = new JsonArray();
        for (JsonObject address : user.addresses) {
            addresses.add(address.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("ADDR", addresses);
        return reply;
    }

    /**
     * Body {USERMP, ACCEPT_PERSON, PHONE, PROVINCE, CITY, DISTRICT (when one was picked),
     * ADDRESS_DETAIL} -> {ADDR_ID}: a new address, numbered one above the highest number held.
     */
    static JsonObject add(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        int id = 0;
        for (User known : command.server.users) {
            for (JsonObject address : known.addresses) {
                id = Math.max(id, address.get("ADDRESS_ID").getAsInt());
            }
        }
        JsonObject address = new JsonObject();
        address.addProperty("ADDRESS_ID", id + 1);
        fill(address, command);
        user.addresses.add(address);
        JsonObject reply = new JsonObject();
        reply.addProperty("ADDR_ID", id + 1);
        return reply;
    }

    /** Body {USERMP, ADDR_ID, and the fields of ADDR_ADD} -> {}: the address takes the fields given. */
    static JsonObject save(Command command) throws Refusal {
        fill(address(command), command);
        return new JsonObject();
    }

    /** Body {USERMP, ADDR_ID} -> {}. */
    static JsonObject delete(Command command) throws Refusal {
        JsonObject address = address(command);
        command.session.user.addresses.remove(address);
        return new JsonObject();
    }

    /** The customer's address ADDR_ID names; else a refusal. */
    private static JsonObject address(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        for (JsonObject address : user.addresses) {
            if (address.get("ADDRESS_ID").getAsString().equals(command.text("ADDR_ID"))) {
                return address;
            }
        }
        throw new Refusal("地址不存在");
    }

    private static void fill(JsonObject address, Command command) {
        for (String field : FIELDS) {
            address.addProperty(field, command.text(field));
        }
    }
}

/*
 * Holds one test case's name and status and writes them as a JSON object; a null name leaves out
 * the name key, and a null status throws.
 */
package com.solnebex.client.reporter.resources;

import org.json.JSONObject;

public class TestCase {

    protected String name;

    protected Status status;

    public TestCase(String name, Status status) {
        this.name = name;
        this.status = status;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();

        json.put("name", this.name);
        json.put("status", this.status.toString());

        return json;
    }
}

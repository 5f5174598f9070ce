/*
 * Builds a tree of named suites, each holding child suites and test cases, through add methods
 * that return this for chaining. Getters hand out copies of the lists, so callers cannot change
 * the tree through them, though the elements are shared. toJsonObject serializes the whole tree
 * recursively.
 */
package com.solnebex.client.reporter.resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Suite {

    protected String name;

    protected ArrayList<Suite> suites;

    protected ArrayList<TestCase> testCases;

    public Suite(String name) {
        this.name = name;
        this.suites = new ArrayList<>();
        this.testCases = new ArrayList<>();
    }

    public Suite addTestCase(TestCase testCase) {
        this.testCases.add(testCase);

        return this;
    }

    public Suite addSuite(Suite suite) {
        this.suites.add(suite);

        return this;
    }

    public ArrayList<Suite> getSuites() {
        // A new list each call; adding to it leaves this suite unchanged.
        return new ArrayList<>(this.suites);
    }

    public ArrayList<TestCase> getTestCases() {
        return new ArrayList<>(this.testCases);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JSONArray testCases = new JSONArray();
        JSONArray suites = new JSONArray();

        // Recurses into each child, so the suites must form a tree; a suite reachable from itself
        // never finishes.
        for (Suite suite : this.suites) {
            suites.put(suite.toJsonObject());
        }

        for (TestCase testCase : this.testCases) {
            testCases.put(testCase.toJsonObject());
        }

        json.put("name", this.name);
        json.put("test_cases", testCases);
        json.put("suites", suites);

        return json;
    }
}

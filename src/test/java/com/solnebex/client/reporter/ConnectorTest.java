/*
 * Tests the library's lower layer, through Connector directly and through Client, against the
 * ReporterApiStub server. It checks that the token and parameters arrive, that one Client reuses
 * one connection, and that each failing status the stub answers reaches the caller as its own
 * exception type carrying that status.
 */
package com.solnebex.client.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnebex.client.reporter.exceptions.NotFoundException;
import com.solnebex.client.reporter.exceptions.ServerException;
import com.solnebex.client.reporter.exceptions.UnprocessableEntityException;
import com.solnebex.client.reporter.resources.Report;
import com.solnebex.client.reporter.resources.Suite;

import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ConnectorTest extends WithStandIn {

    @Test
    void lowLevelCallsCarryTheTokenAsTheCodeAddsIt() throws Exception {
        Connector connector = new Connector(domain, TOKEN);

        JSONObject posted = connector.post("selenium/create",
                new ArrayList<>(List.of(new BasicNameValuePair("name", "Low level"))));
        assertEquals("Low level", stub.reports.get(posted.getJSONObject("data").getString("id")).getString("name"));

        // get(uri) and get(uri, params) send the token as a form body; the params go in the query
        JSONObject got = connector.get("selenium/create");
        // Without params the stub names the report "Report N", so only the stored id is checked
        // here.
        assertTrue(stub.reports.containsKey(got.getJSONObject("data").getString("id")));
        List<NameValuePair> query = List.of(new BasicNameValuePair("name", "Query"));
        JSONObject queried = connector.get("selenium/create", query);
        assertEquals("Query", stub.reports.get(queried.getJSONObject("data").getString("id")).getString("name"));
    }

    @Test
    void callsOfOneClientShareItsConnection() throws Exception {
        Client client = new Client(domain, TOKEN);
        // The stub and its peers set are shared by every test of the class, so the count is read
        // first; peers gains one address per connection, so two creates adding one means the
        // second reused the first connection.
        int before = stub.peers.size();

        client.reports().create();
        client.reports().create();

        assertEquals(before + 1, stub.peers.size());
    }

    @Test
    void notFoundCarriesTheStatusAndTheBody() {
        // An id the stub never created; the stub answers 404 with a message containing the id,
        // which the exception's message is checked to carry.
        Report unknown = timed(new Report().setId("no-such-report"), 1);

        NotFoundException e = assertThrows(NotFoundException.class,
                () -> new Client(domain, TOKEN).testResults().submit(unknown, new Suite("Checkout")));

        assertEquals(404, e.getStatusCode());
        assertTrue(e.getMessage().contains("no-such-report"));
    }

    @Test
    void anEmptyListOfSuitesIsUnprocessable() throws Exception {
        Client client = new Client(domain, TOKEN);
        // The report exists and is timed, so the empty list is the only thing the stub can refuse,
        // with 422.
        Report report = timed(client.reports().create(), 1);

        UnprocessableEntityException e = assertThrows(UnprocessableEntityException.class,
                () -> client.testResults().submit(report, new ArrayList<>()));

        assertEquals(422, e.getStatusCode());
    }

    @Test
    void aCallTheServiceFailsToHandleIsAServerError() {
        // The stub answers 500 for any RuntimeException while handling a call; this expects that
        // to reach the caller as ServerException with the status kept.
        ServerException e = assertThrows(ServerException.class,
                () -> new Connector(domain, TOKEN).post("selenium/submit", new ArrayList<>()));

        assertEquals(500, e.getStatusCode());
    }

    @Test
    void aWrongTokenIsAClientProtocolError() {
        // The stub answers a wrong token with 401; this expects ClientProtocolException rather
        // than one of the library's status exceptions.
        assertThrows(ClientProtocolException.class, () -> new Client(domain, "wrong-token").reports().create());
    }
}

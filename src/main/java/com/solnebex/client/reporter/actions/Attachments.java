package com.solnebex.client.reporter.actions;

import com.solnebex.client.reporter.Connector;
import com.solnebex.client.reporter.resources.Report;

import java.io.File;
import java.io.IOException;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;

/**
 * Uploads files tied to a report that already exists. The report must already have an id from the
 * server.
 */
public class Attachments {

    private final Connector connector;

    /**
     * The Attachment constructor.
     *
     * @param connector The TestMonitor API connector.
     */
    public Attachments(Connector connector) {
        this.connector = connector;
    }

    /**
     * Upload an attachment related to a specific report.
     *
     * @param report The report that the attachment is related to.
     * @param file The file to upload.
     * @param id The ID used to identify the attachment.
     *
     * @return Report The report that the attachment is related to.
     *
     * @throws IOException Thrown when an error occurs.
     */
    public Report upload(Report report, File file, String id) throws IOException {
        HttpPost httpPost = new HttpPost(this.connector.baseUrl("selenium/attachment"));

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // EXTENDED mode writes part headers for non-ASCII file names in UTF-8 instead of limiting
        // them to ASCII.
        builder.setMode(HttpMultipartMode.EXTENDED);
        builder.addTextBody("report_id", report.getId());
        builder.addTextBody("id", id);
        // The file is always sent as application/octet-stream, whatever its real type.
        builder.addPart("attachment", new FileBody(file, ContentType.DEFAULT_BINARY));

        // The response is discarded. The caller gets back the same Report instance, unchanged.
        this.connector.request(httpPost, builder);

        return report;
    }
}

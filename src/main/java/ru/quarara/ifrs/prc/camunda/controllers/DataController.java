/*
 * Serves two read-only HTML pages, /data/import and /data/export, that list the snapshot names
 * found in the configured import and export directories. Each handler lists its directory, cuts
 * the last extension off every file name, drops repeats, sorts the names in descending order and
 * wraps them in a small UTF-8 page.
 */
package ru.quarara.ifrs.prc.camunda.controllers;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Path("/data")
public class DataController {

    /**
     * Bound to the same property KafkaExchangeService writes incoming messages to, so the import
     * page shows what has arrived over Kafka.
     */
    @Value("${kafka.import.path}")
    private java.nio.file.Path importPath;
    @Value("${kafka.export.path}")
    private java.nio.file.Path exportPath;

    @SneakyThrows
    @GET
    @Path("import")
    @Produces(MediaType.TEXT_HTML)
    public Response listDataSnapshots() {
        String html;
        // try-with-resources closes the directory stream; a missing or unreadable directory throws
        // IOException, which @SneakyThrows passes on unchecked.
        try (Stream<java.nio.file.Path> list = Files.list(importPath)) {
            html = list.map(java.nio.file.Path::toFile)
                    .map(File::getName)
                    .map(x -> x.replaceFirst("\\.\\w+$", ""))
                    .distinct()
                    .sorted(Comparator.reverseOrder())
                    .map(x -> "<li>" + x + "</li>")
                    .collect(Collectors.joining());
        }
        html = "<ul>" + html + "</ul>";
        html = "<h1>Импорт (Data snapshots)</h1>" + html;
        html = "<html><head><meta charset=\"UTF-8\"><title>Импорт (Data snapshots)</title><style>*{font-family:monospace;line-height:1.3em}</style></head><body>" + html + "</body></html>";
        return Response.ok().entity(html).build();
    }

    @SneakyThrows
    @GET
    @Path("export")
    @Produces(MediaType.TEXT_HTML)
    public Response listPipelineResults() {
        String html;
        try (Stream<java.nio.file.Path> list = Files.list(exportPath)) {
            html = list.map(java.nio.file.Path::toFile)
                    .map(File::getName)
                    .map(x -> x.replaceFirst("\\.\\w+$", ""))
                    .distinct()
                    .sorted(Comparator.reverseOrder())
                    .map(x -> "<li>" + x + "</li>")
                    .collect(Collectors.joining());
        }
        html = "<ul>" + html + "</ul>";
        html = "<h1>Экспорт (Pipeline results)</h1>" + html;
        html = "<html><head><meta charset=\"UTF-8\"><title>Экспорт (Pipeline results)</title><style>*{font-family:monospace;line-height:1.3em}</style></head><body>" + html + "</body></html>";
        return Response.ok().entity(html).build();
    }

}

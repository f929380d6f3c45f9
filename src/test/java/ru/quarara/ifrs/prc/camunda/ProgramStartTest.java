/*
 * Checks what the program builds at start: the database schemas and tables, and the HTML pages
 * under /engine-rest/data on the fixed port 18080 that list snapshot names from the import and
 * export folders, newest first.
 */
package ru.quarara.ifrs.prc.camunda;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestClient;

import static org.assertj.core.api.Assertions.assertThat;

class ProgramStartTest extends ProgramTestSupport {

    @Test
    void startCreatesSchemasAndTables() {
        assertThat(jdbc.queryForList("select schema_name from information_schema.schemata", String.class))
                .contains("data_in", "data_out", "data_stage", "import", "facade");
        assertThat(jdbc.queryForList("select table_schema || '.' || table_name from information_schema.tables", String.class))
                .contains("public.prc_stat", "public.prc_stat_stage", "facade.profile", "facade.profile_stage", "facade.profile_profile_stage", "facade.stat");
    }

    @Test
    void pagesListFolderFilesNewestFirst() throws IOException {
        // Both folders are shared with other test classes, so they are emptied before expecting
        // empty lists.
        for (Path folder : new Path[]{IMPORT, EXPORT}) {
            for (File file : folder.toFile().listFiles()) {
                Files.delete(file.toPath());
            }
        }
        assertThat(page("import")).contains("<h1>Импорт (Data snapshots)</h1><ul></ul>");
        assertThat(page("export")).contains("<h1>Экспорт (Pipeline results)</h1><ul></ul>");

        Files.writeString(EXPORT.resolve("20260101-120000.json"), "{}");
        Files.writeString(EXPORT.resolve("20260102-120000.json"), "{}");
        // A .log file with the same stem must not add a second entry; names show without
        // extension, 20260102 before 20260101.
        Files.writeString(EXPORT.resolve("20260102-120000.log"), "");
        assertThat(page("export")).contains("<ul><li>20260102-120000</li><li>20260101-120000</li></ul>");
    }

    private static String page(String name) {
        // The page declares its charset in a meta tag; the bytes are UTF-8.
        return new String(RestClient.create().get().uri("http://localhost:18080/engine-rest/data/" + name).retrieve().body(byte[].class), StandardCharsets.UTF_8);
    }

}

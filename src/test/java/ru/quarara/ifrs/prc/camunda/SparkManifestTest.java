/*
 * Tests the Spark stage handlers that apply SparkApplication resources to KubernetesStub. It
 * expects sixteen ProcessRunSparkService beans, each completing its task with a task_name that
 * names an application now present, a stage label, status init and the reporting date from
 * facade.stat. One dt_02_pd manifest is checked field by field, and a handler aimed at an
 * unreachable API must report a BPMN error rather than throw.
 */
package ru.quarara.ifrs.prc.camunda;

import io.fabric8.kubernetes.api.model.GenericKubernetesResource;
import io.fabric8.kubernetes.client.ConfigBuilder;
import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import ru.quarara.ifrs.prc.camunda.services.ProcessRunDt02PdSparkService;
import ru.quarara.ifrs.prc.camunda.services.ProcessRunImportSparkService;
import ru.quarara.ifrs.prc.camunda.services.ProcessRunSparkService;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static ru.quarara.ifrs.prc.camunda.stubs.KubernetesStub.SPARK_APPLICATION;

class SparkManifestTest extends ProgramTestSupport {

    /**
     * pipeline_prefix_kuber uses hyphens, which the application names take; pipeline_prefix keeps
     * the underscore for file paths.
     */
    private static final Map<String, Object> VARIABLES = Map.of(
            "data_snapshot", "20260101-120000", "pipeline_id", "7", "pipeline_prefix", "pipeline_7", "pipeline_prefix_kuber", "pipeline-7");

    @Autowired
    private List<ProcessRunSparkService> handlers;
    @Autowired
    private ProcessRunDt02PdSparkService dt02PdHandler;
    @Autowired
    @Qualifier("import-properties")
    private Properties importProperties;

    @Test
    void eachStageHandlerAppliesItsSparkApplication() {
        // Delete then insert keeps exactly one facade.stat row for the snapshot, since the
        // database lives across test runs.
        jdbc.update("delete from facade.stat where data_snapshot = '20260101-120000'");
        jdbc.update("insert into facade.stat(data_snapshot, reporting_date) values ('20260101-120000', '2025-12-31')");
        assertThat(handlers).hasSize(16);
        for (ProcessRunSparkService handler : handlers) {
            Map<String, Object> result = run(handler);
            // The completed task_name is the name under which the application must now exist.
            GenericKubernetesResource application = application((String) result.get("task_name"));
            assertThat(application).as(handler.getClass().getSimpleName()).isNotNull();
            // The application's "stage" label must match task_stage_name.
            assertThat(result).containsEntry("task_stage_name", application.getMetadata().getLabels().get("stage"))
                    .containsEntry("task_status", "init")
                    .containsEntry("reporting_date", "2025-12-31");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void manifestFillsPlaceholdersNestsKeysAndBuildsListsAndIntegers() {
        // The first run creates the application through the apply-creates-missing path of
        // KubernetesStub; the second must also complete over the existing object.
        run(dt02PdHandler);
        Map<String, Object> result = run(dt02PdHandler);
        // The name is "dt-02-pd-" plus pipeline_prefix_kuber "pipeline-7".
        assertThat(result).containsEntry("task_name", "dt-02-pd-pipeline-7").containsEntry("task_stage_name", "dt_02_pd");

        Map<String, Object> spec = (Map<String, Object>) application("dt-02-pd-pipeline-7").getAdditionalProperties().get("spec");
        // Arguments are the stage file in the pipeline folder, then snapshot, pipeline id and
        // prefix, all from VARIABLES.
        assertThat(spec.get("arguments")).isEqualTo(List.of("/data/pipeline_7_profile/dt_02_pd.csv", "20260101-120000", "7", "pipeline_7"));
        assertThat((Map<String, Object>) spec.get("sparkConf")).containsEntry("spark.hadoop.fs.s3a.endpoint", "http://localhost:9000");
        // Numbers must arrive as integers, not strings, e.g. 3600 and cores 1.
        assertThat(spec.get("timeToLiveSeconds")).isEqualTo(3600);
        assertThat((Map<String, Object>) spec.get("driver")).containsEntry("cores", 1);
        assertThat((Map<String, Object>) spec.get("executor")).containsEntry("instances", 1).containsEntry("cores", 1);
        assertThat(spec.get("volumes")).isEqualTo(List.of(Map.of("name", "data", "persistentVolumeClaim", Map.of("claimName", "ifrs-data"))));
        // No "%{" placeholder may be left unfilled anywhere in the spec.
        assertThat(spec.toString()).doesNotContain("%{");
    }

    @Test
    void unreachableApiEndsInBpmnError() {
        // Port 1 refuses the connection and a zero retry backoff makes the failure come at once.
        ProcessRunImportSparkService handler = new ProcessRunImportSparkService(new KubernetesClientBuilder().withConfig(new ConfigBuilder()
                .withMasterUrl("http://localhost:1").withRequestRetryBackoffLimit(0).build()), importProperties);
        ExternalTask task = task(VARIABLES);
        ExternalTaskService service = mock(ExternalTaskService.class);

        handler.execute(task, service);

        // The error code is the handler's class name plus " failed", with task_name set to the
        // class name and status "failed".
        verify(service).handleBpmnError(eq(task), eq("ProcessRunImportSparkService failed"), anyString(),
                eq(Map.of("task_name", "ProcessRunImportSparkService", "task_status", "failed")));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(ProcessRunSparkService handler) {
        ExternalTaskService service = mock(ExternalTaskService.class);
        handler.execute(task(VARIABLES), service);
        ArgumentCaptor<Map<String, Object>> variables = ArgumentCaptor.forClass(Map.class);
        // Fails unless complete was called exactly once on this fresh mock.
        verify(service).complete(any(ExternalTask.class), variables.capture());
        return variables.getValue();
    }

    private static GenericKubernetesResource application(String name) {
        // Looks in the client's default namespace and gives null when no application has that
        // name.
        return KUBERNETES.getClient().genericKubernetesResources(SPARK_APPLICATION).withName(name).get();
    }

}

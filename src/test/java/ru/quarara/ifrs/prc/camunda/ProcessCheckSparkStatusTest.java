/*
 * Drives ProcessCheckSparkStatusService against a driver pod named task_name plus "-driver" in
 * KubernetesStub. The task carries the last seen status and a poll counter. The tests expect the
 * counter to rise by one while the lowercased pod phase matches that status and to reset to zero
 * when it changes. A missing pod counts as "init". A Failed phase or a counter above the limit
 * must end in a BPMN error instead of completion.
 */
package ru.quarara.ifrs.prc.camunda;

import io.fabric8.kubernetes.api.model.PodBuilder;

import java.util.Map;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.quarara.ifrs.prc.camunda.services.ProcessCheckSparkStatusService;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

class ProcessCheckSparkStatusTest extends ProgramTestSupport {

    @Autowired
    private ProcessCheckSparkStatusService checkStatus;

    @Test
    void counterGrowsWhilePhaseStaysAndResetsOnChange() {
        // Pod "check-driver" matches task_name "check"; its phase "Running" is expected back as
        // "running".
        driver("Running");
        verifyCompleted(Map.of("task_name", "check", "task_status", "running", "task_status_counter", 3), Map.of("task_status", "running", "task_status_counter", 4));
        // Stored "pending" differs from the pod's "running", so the counter 7 drops to 0 and the
        // new status is kept.
        verifyCompleted(Map.of("task_name", "check", "task_status", "pending", "task_status_counter", 7), Map.of("task_status", "running", "task_status_counter", 0));
        KUBERNETES.getClient().pods().withName("check-driver").delete();
        // With the pod deleted, the expected status is "init" again and the counter goes 1 to 2 as
        // for any unchanged status.
        verifyCompleted(Map.of("task_name", "check", "task_status", "init", "task_status_counter", 1), Map.of("task_status", "init", "task_status_counter", 2));
    }

    @Test
    void failedPhaseOrMoreThanTwentyPollsRaiseBpmnErrors() {
        driver("Running");
        // The counter 21 with a healthy phase must give "check-failed-counter", keeping 21 in the
        // variables and setting status "failed".
        ExternalTask task = task(Map.of("task_name", "check", "task_status", "running", "task_status_counter", 21));
        ExternalTaskService service = mock(ExternalTaskService.class);
        checkStatus.execute(task, service);
        verify(service).handleBpmnError(task, "check-failed-counter", "check failed-counter",
                Map.of("task_name", "check", "task_status", "failed", "task_status_counter", 21));

        // The same mock service is reused; the second verify tells the calls apart by their error
        // code and variables.
        driver("Failed");
        task = task(Map.of("task_name", "check", "task_status", "running", "task_status_counter", 20));
        checkStatus.execute(task, service);
        // A Failed pod gives "check-failed" with the counter reset to 0, though the task came in
        // with 20.
        verify(service).handleBpmnError(task, "check-failed", "check failed",
                Map.of("task_name", "check", "task_status", "failed", "task_status_counter", 0));
    }

    private void verifyCompleted(Map<String, Object> variables, Map<String, Object> expected) {
        ExternalTask task = task(variables);
        ExternalTaskService service = mock(ExternalTaskService.class);
        checkStatus.execute(task, service);
        verify(service).complete(task, expected);
    }

    /**
     * The old pod is deleted first so the create below never meets a pod of the same name left by
     * an earlier call.
     */
    private static void driver(String phase) {
        KUBERNETES.getClient().pods().withName("check-driver").delete();
        KUBERNETES.getClient().pods().resource(new PodBuilder()
                .withNewMetadata().withName("check-driver").endMetadata()
                .withNewStatus().withPhase(phase).endStatus()
                .build()).create();
    }

}

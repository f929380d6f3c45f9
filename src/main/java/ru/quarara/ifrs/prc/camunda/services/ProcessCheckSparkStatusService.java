/*
 * Polls the Spark driver pod for the task named in the process variables and writes its lowercased
 * phase back to the process, so the BPMN model can loop on the check-status topic until the job
 * ends. Each call builds a fresh Kubernetes client and reads the pod "<task_name>-driver" in the
 * client's namespace. It then compares the new phase with the previous task_status to count how
 * many readings in a row were the same.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.springframework.stereotype.Service;

/**
 * Задача для проверки статуса spark-джобы.
 * Входные переменные: task_name, task_status, task_status_counter.
 * Выходные переменные: task_status, task_status_counter.
 * При статусе "failed" или превышении счётчика выбрасывается BPMN-ошибка с кодом
 * task_name + "-failed" или task_name + "-failed-counter".
 */
@Service
@RequiredArgsConstructor
@Slf4j
@ExternalTaskSubscription("check-status")
public final class ProcessCheckSparkStatusService implements ExternalTaskHandler {

    private final KubernetesClientBuilder clientBuilder;

    @Override
    public void execute(ExternalTask externalTask, ExternalTaskService externalTaskService) {
        // The client is closed when every execution ends, including after the early return below.
        try (var client = clientBuilder.build()) {
            String        task_name            = externalTask.getVariable("task_name");
            String        task_status          = externalTask.getVariable("task_status");
            // On the first poll the counter variable is absent, so it starts at 0.
            int           task_status_counter  = Objects.requireNonNullElse(externalTask.getVariable("task_status_counter"), 0);

            // This uses the counter from the previous poll and runs before the pod is read. With
            // counter 20 and the status still running, this poll sets 21, and the next poll raises
            // this error without querying Kubernetes.
            if (task_status_counter > 20) {
                externalTaskService.handleBpmnError(externalTask, task_name + "-failed-counter", task_name + " failed-counter", Map.of(
                        "task_name", task_name,
                        "task_status", "failed",
                        "task_status_counter", task_status_counter
                ));
                return;
            }

            Pod           pod                  = client.pods().inNamespace(client.getNamespace()).withName(task_name + "-driver").get();
            // A missing pod is reported as "init", the first suffix in the generated task_stages;
            // an existing pod's phase, e.g. Running, becomes "running".
            String        status               = pod != null ? pod.getStatus().getPhase().toLowerCase() : "init";

            log.info("Task '{}' status= {}", task_name, status);

            // Both sides are compared ignoring case; a null task_status on the first poll never
            // matches, so the counter resets to 0.
            if (status.equalsIgnoreCase(task_status)) {
                task_status_counter ++;
            }
            else {
                task_status_counter = 0;
            }

            if (status.equalsIgnoreCase("failed")) {
                externalTaskService.handleBpmnError(externalTask, task_name + "-failed", task_name + " failed", Map.of(
                        "task_name", task_name,
                        "task_status", "failed",
                        "task_status_counter", task_status_counter
                ));
            }
            else {
                externalTaskService.complete(externalTask, Map.of(
                        "task_status", status,
                        "task_status_counter", task_status_counter
                ));
            }
        }
    }
}

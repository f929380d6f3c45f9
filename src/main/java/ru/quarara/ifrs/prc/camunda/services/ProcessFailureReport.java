/*
 * Handles the spark-failure-report topic by logging the failed task's name and completing the
 * external task with no variables.
 */
package ru.quarara.ifrs.prc.camunda.services;

import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@ExternalTaskSubscription("spark-failure-report")
public class ProcessFailureReport implements ExternalTaskHandler {
    @Override
    public void execute(ExternalTask externalTask, ExternalTaskService externalTaskService) {
        // Read as Object because the value is only passed to the logger, so no cast is needed.
        Object task_name = externalTask.getVariable("task_name");
        log.info("Task '{}' failure report...", task_name);
        externalTaskService.complete(externalTask);
    }
}

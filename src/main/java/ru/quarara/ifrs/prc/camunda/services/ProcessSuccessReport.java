/*
 * On the "spark-success-report" topic, takes the process instance's start time from Camunda
 * history and the current time as end, writes both to prc_stat and facade.stat for the task's
 * pipeline_id, logs, and completes the task.
 */
package ru.quarara.ifrs.prc.camunda.services;

import java.util.Date;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.HistoryService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.Integer.parseInt;

@Slf4j
@Service
@RequiredArgsConstructor
@ExternalTaskSubscription("spark-success-report")
public class ProcessSuccessReport implements ExternalTaskHandler {

  private static final String HISTORY_FACADE = """
          update facade.stat
          set start_time = ?, end_time = ?
          where pipeline_id = ?
      """;

  private static final String HISTORY_CAMUNDA = """
          update prc_stat
          set start_time = ?, end_time = ?
          where pipeline_id = ?
      """;

  private final JdbcTemplate jdbcTemplate;
  private final HistoryService history;


  @Transactional
  @Override
  public void execute(
      ExternalTask externalTask,
      ExternalTaskService externalTaskService) {

    // pipeline_id must be a numeric string; parseInt throws on null or other text, and since
    // nothing here catches it, the task is not completed.
    final int pipeline_id = parseInt(externalTask.getVariable("pipeline_id"));

    final Date end_time = new Date();
    // Uses the whole process instance's start, so the stored span covers the full run, not just
    // this task.
    final Date start_time = history
        .createHistoricProcessInstanceQuery()
        .processInstanceId(externalTask.getProcessInstanceId())
        .singleResult()
        .getStartTime();

    // One array serves both updates; its order matches the placeholders: start, end, pipeline_id.
    final Object[] data = new Object[]{
        start_time,
        end_time,
        pipeline_id,
    };

    // An update matching no rows is not an error; the returned row counts are ignored.
    jdbcTemplate.update(HISTORY_CAMUNDA, data);
    jdbcTemplate.update(HISTORY_FACADE, data);

    final Object task_name = externalTask.getVariable("task_name");
    log.info("Task '{}' success report...", task_name);

    externalTaskService.complete(externalTask);
  }
}

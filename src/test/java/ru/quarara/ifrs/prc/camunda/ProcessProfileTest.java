/*
 * Tests ProcessProfileService over the RegConfig profile that ProgramTestSupport.profile writes
 * into the facade tables and the git repository made by createData. The first test expects one
 * boolean flag per stage, the ordered list of stage states, a pipeline folder holding the enabled
 * files plus the stat files, and rows in prc_stat and prc_stat_stage. The second expects an
 * exception naming a profile entry that the repository lacks, with nothing reported to the task
 * service.
 */
package ru.quarara.ifrs.prc.camunda;

import java.util.Map;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;

import ru.quarara.ifrs.prc.camunda.services.ProcessProfileService;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

class ProcessProfileTest extends ProgramTestSupport {

    /**
     * Every task here asks for snapshot 20260101-120000 and the profile called RegConfig.
     */
    private static final Map<String, Object> VARIABLES = Map.of("data_snapshot", "20260101-120000", "profile", "RegConfig");

    @Autowired
    private ProcessProfileService loadProfile;

    @Test
    @SuppressWarnings("unchecked")
    void profileFilesSetStageFlagsAndTaskStages() {
        // The repository also holds guarantee/g.py, but it is not enabled, so task_guarantee must
        // come out false.
        profile("input/v1.py", "dt_02_pd/pd.csv");
        ExternalTask task = task(VARIABLES);
        ExternalTaskService service = mock(ExternalTaskService.class);

        loadProfile.execute(task, service);

        ArgumentCaptor<Map<String, Object>> captor = ArgumentCaptor.forClass(Map.class);
        verify(service).complete(eq(task), captor.capture());
        Map<String, Object> variables = captor.getValue();
        // import and export are expected on without any profile row; each enabled stage
        // contributes four states, init to succeeded, in the order import, input, dt_02_pd,
        // export.
        assertThat(variables).containsEntry("task_import", true).containsEntry("task_input", true).containsEntry("task_dt_02_pd", true)
                .containsEntry("task_guarantee", false).containsEntry("task_input_transform", false).containsEntry("task_export", true)
                .containsEntry("task_status_counter", 0)
                .containsEntry("task_stages", "import:init,import:pending,import:running,import:succeeded,"
                        + "input:init,input:pending,input:running,input:succeeded,"
                        + "dt_02_pd:init,dt_02_pd:pending,dt_02_pd:running,dt_02_pd:succeeded,"
                        + "export:init,export:pending,export:running,export:succeeded");
        // Files are copied under the stage name with the source extension, so input/v1.py becomes
        // input.py, next to the eight stat files: ten entries in all.
        String prefix = (String) variables.get("pipeline_prefix");
        assertThat(PIPELINES.resolve(prefix + "_profile").toFile().list())
                .containsExactlyInAnyOrder("input.py", "dt_02_pd.csv", "stat_calculation.txt", "stat_calculation_by_value.txt",
                        "stat_collateral_deal_link.txt", "stat_collateral_deal_link_by_value.txt", "stat_collateral_guarantee.txt",
                        "stat_collateral_guarantee_by_value.txt", "stat_deal_account.txt", "stat_deal_account_by_value.txt");
        // pipeline_id comes back as a String; ten rows with a commit hash match the ten copied
        // files.
        assertThat(jdbc.queryForObject("select count(commit_hash) from prc_stat_stage where pipeline_id = ?", Integer.class,
                Integer.parseInt((String) variables.get("pipeline_id")))).isEqualTo(10);
        // The prc_stat row must carry the random process instance id that task() gave the mocked
        // task.
        assertThat(jdbc.queryForObject("select process_id::text from prc_stat where pipeline_prefix = ?", String.class, prefix))
                .isEqualTo(task.getProcessInstanceId());
    }

    @Test
    void profileFileMissingFromRepositoryFailsTheTask() {
        // collateral/c.py is absent from the repository built by createData.
        profile("collateral/c.py");
        ExternalTaskService service = mock(ExternalTaskService.class);

        // The failure surfaces as an exception from execute, and verifyNoInteractions proves no
        // complete or BPMN error was sent.
        assertThatThrownBy(() -> loadProfile.execute(task(VARIABLES), service)).hasMessage("File not found in repository: collateral/c.py");
        verifyNoInteractions(service);
    }

}

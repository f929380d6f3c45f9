/*
 * Prepares a pipeline run for the load-profile topic. It inserts a prc_stat row for the named
 * profile of user "system" and copies the profile's stage files from a Git branch into a
 * per-pipeline directory. It then records each file's last commit in prc_stat_stage and completes
 * the task with stage flags and a stage list. The order matters: the insert supplies
 * pipeline_prefix, which names the directory that loadProfile fills, and the flags are read from
 * that directory only after it is filled.
 */
package ru.quarara.ifrs.prc.camunda.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FileUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
@ExternalTaskSubscription("load-profile")
public final class ProcessProfileService implements ExternalTaskHandler {

    private final JdbcTemplate     jdbcTemplate;
    /**
     * Copies id, name and user of the matching facade.profile row into a new prc_stat row and
     * returns all its columns. If no profile matches, nothing is inserted and queryForMap throws,
     * since it needs exactly one row.
     */
    private final static String    PIPELINE_CREATE          = """
                insert  into prc_stat (data_snapshot, process_id, profile_id, profile, "user")
                select \t?, ?, id, "name", "user"
                from\tfacade.profile
                where   "name" = ? and "user" = ?
                returning *
            """;
    /**
     * Lists path and file for the profile's enabled stages (t1.status true), followed by eight
     * fixed stat_* entries. The later UNIONs apply to the whole result so far, so identical rows
     * are collapsed and no row order is guaranteed.
     */
    private final static String    PROFILE_STAGES           = """
                select \tt2.path,
                        t1.file
                from\tfacade.profile_profile_stage t1
                join\tfacade.profile_stage t2 on t2.id = t1.profile_stage_id
                join    facade.profile t3 on t3.id = t1.profile_id
                where   t3."name" = ? and t3."user" = ? and t1.status
                union   all
                select  'stat_calculation'                  , 'stat_calculation.txt'                    union
                select  'stat_calculation_by_value'         , 'stat_calculation_by_value.txt'           union
                select  'stat_collateral_deal_link'         , 'stat_collateral_deal_link.txt'           union
                select  'stat_collateral_deal_link_by_value', 'stat_collateral_deal_link_by_value.txt'  union
                select  'stat_collateral_guarantee'         , 'stat_collateral_guarantee.txt'           union
                select  'stat_collateral_guarantee_by_value', 'stat_collateral_guarantee_by_value.txt'  union
                select  'stat_deal_account'                 , 'stat_deal_account.txt'                   union
                select  'stat_deal_account_by_value'        , 'stat_deal_account_by_value.txt'
            """;
    private final static String    PIPELINE_STAGE_CREATE    = """
                insert into public.prc_stat_stage(pipeline_id, path, file, commit_hash, commit_author, commit_message, commit_time)
                values (?, ?, ?, ?, ?, ?, ?)
            """;
    /**
     * Sets the order of the generated task_stages list. Each of these 16 names has a matching
     * task_ flag in execute, so the Boolean cast there never sees null.
     */
    private final static List<String> TASK_STAGES                = List.of("import", "input_transform", "input", "data_quality", "calculating_additional", "dt_01_stage", "guarantee", "dt_02_pd", "dt_03_lgd", "collateral", "dt_04_ccf", "dt_05_cpr", "dt_06_eclr", "output", "output_transform", "export");

    /**
     * Working directory of the local Git repository kept by getGit.
     */
    @Value("${profile.local-path}")
    private Path                localPath;
    /**
     * Parent of the per-pipeline directories named "<pipeline_prefix>_profile".
     */
    @Value("${camunda.data-path}")
    private Path                dataPath;
    @Value("${profile.git-uri}")
    private String              gitUri;
    @Value("${profile.git-user}")
    private String              gitUser;
    @Value("${profile.git-password}")
    private String              gitPassword;
    @Value("${profile.git-branch}")
    private String              gitBranch;

    @SneakyThrows
    @Override
    public void execute(ExternalTask externalTask, ExternalTaskService externalTaskService) {

        String          data_snapshot   = externalTask.getVariable("data_snapshot");
        String          profile         = externalTask.getVariable("profile");
        // Throws IllegalArgumentException if the process instance id is not in UUID form.
        UUID            process_id      = UUID.fromString(externalTask.getProcessInstanceId());

        // create record
        Map<String, Object>         pipeline_info       = jdbcTemplate.queryForMap(PIPELINE_CREATE, data_snapshot, process_id, profile, "system");
        Integer                     pipeline_id         = (Integer) pipeline_info.get("pipeline_id");
        String                      pipeline_prefix     = (String) pipeline_info.get("pipeline_prefix");
        String                      pipeline_prefix_kuber = (String) pipeline_info.get("pipeline_prefix_kuber");
        UUID                        profile_id          = (UUID) pipeline_info.get("profile_id");
        // load profile
        Path                        profile_path        = dataPath.resolve(pipeline_prefix + "_profile");
        // Wipes and refills profile_path, and returns the stage rows with commit data added for
        // the batch insert below.
        List<Map<String, Object>>   stages              = loadProfile(profile_path, profile, "system");
        // save stages info
        jdbcTemplate.batchUpdate(PIPELINE_STAGE_CREATE
                , stages.stream()
                        .map(x -> new Object[]{pipeline_id, x.get("path"), x.get("file"), x.get("commit_hash"), x.get("commit_author"), x.get("commit_message"), x.get("commit_time")})
                        .toList()
        );
        log.info("Profile '{}' loaded into path '{}'", profile, profile_path);
        // init variables
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("pipeline_id"              , pipeline_id.toString());
        vars.put("pipeline_prefix"          , pipeline_prefix);
        vars.put("pipeline_prefix_kuber"    , pipeline_prefix_kuber);
        vars.put("profile_id"               , profile_id.toString());
        // Import and export always run. Each other flag is true only when loadProfile wrote a file
        // of that name: the stage with path input_transform and file x.py is saved as
        // input_transform.py.
        vars.put("task_import"              , true);
        vars.put("task_input_transform"     , Files.exists(profile_path.resolve("input_transform.py")));
        vars.put("task_input"               , Files.exists(profile_path.resolve("input.py")));
        vars.put("task_data_quality"        , Files.exists(profile_path.resolve("data_quality.py")));
        vars.put("task_calculating_additional", Files.exists(profile_path.resolve("calculating_additional.py")));
        vars.put("task_dt_01_stage"         , Files.exists(profile_path.resolve("dt_01_stage.csv")));
        vars.put("task_guarantee"           , Files.exists(profile_path.resolve("guarantee.py")));
        vars.put("task_dt_02_pd"            , Files.exists(profile_path.resolve("dt_02_pd.csv")));
        vars.put("task_dt_03_lgd"           , Files.exists(profile_path.resolve("dt_03_lgd.csv")));
        vars.put("task_collateral"          , Files.exists(profile_path.resolve("collateral.py")));
        vars.put("task_dt_04_ccf"           , Files.exists(profile_path.resolve("dt_04_ccf.csv")));
        vars.put("task_dt_05_cpr"           , Files.exists(profile_path.resolve("dt_05_cpr.csv")));
        vars.put("task_dt_06_eclr"          , Files.exists(profile_path.resolve("dt_06_eclr.csv")));
        vars.put("task_output"              , Files.exists(profile_path.resolve("output.py")));
        vars.put("task_output_transform"    , Files.exists(profile_path.resolve("output_transform.py")));
        vars.put("task_export"              , true);
        vars.put("task_status_counter"      , 0);
        // generate task_stages sequence, ex.: import:init,import:pending,import:running,import:succeeded (TASK_STAGES)
        String          task_stages     = TASK_STAGES
                                            .stream()
                                            .filter(x -> (Boolean) vars.get("task_" + x))
                                            .flatMap(x -> Stream.of(x + ":init", x + ":pending", x + ":running", x + ":succeeded"))
                                            .collect(Collectors.joining(","));
        // Example with only import and export enabled:
        // import:init,import:pending,import:running,import:succeeded,export:init,export:pending,export:running,export:succeeded.
        // The suffixes are values the check-status handler can report.
        vars.put("task_stages", task_stages);
        // complete task
        externalTaskService.complete(externalTask, vars);
    }

    /**
     * Returns an open Git handle that the caller must close. If localPath holds no repository that
     * can be opened, the directory is deleted and a new one is created at localPath/.git.
     * create(true) makes it bare, which is enough because files are read from commit trees and
     * never checked out.
     */
    private Git getGit() throws IOException {
        var credentialsProvider = new UsernamePasswordCredentialsProvider(gitUser, gitPassword);
        var path = localPath.toFile();

        Git git;
        try {
            git = Git.open(path);
        } catch(Exception e) {
            // init repo
            try {
                FileUtils.delete(path, FileUtils.RECURSIVE | FileUtils.IGNORE_ERRORS);
            } catch (IOException ex) {
                // nothing to do
            }
            try(var repo = FileRepositoryBuilder.create(localPath.resolve(".git").toFile())) {
                repo.create(true);
                git = Git.open(path);
            }
        }
        try {
            // fetch remote
            git.fetch()
                    .setRemote(gitUri)
                    .setCredentialsProvider(credentialsProvider)
                    .setRefSpecs("refs/heads/%s:refs/remotes/origin/%<s".formatted(gitBranch))
                    .call()
                    ;
        } catch(Exception e) {
            // The handle is closed here because it is never returned to a caller that could close
            // it.
            git.close();
            throw new RuntimeException(e);
        }
        return git;
    }

    /**
     * Downloads each listed stage file from the fetched branch into path, and adds commit_hash,
     * commit_author, commit_message and commit_time of the last commit touching it to the row maps
     * it returns. A file missing from the branch aborts the load with an exception, after earlier
     * files have already been written.
     */
    private List<Map<String, Object>> loadProfile(Path path, String name, String user) throws IOException, GitAPIException {
        // build files list
        List<Map<String, Object>>   files       = jdbcTemplate.queryForList(PROFILE_STAGES, name, user);
        try (var                    git         = getGit()) {
            // Reads the remote-tracking ref written by the fetch in getGit, so files come from the
            // branch tip as of this call.
            var                     head        = git.getRepository().resolve("refs/remotes/origin/%s".formatted(gitBranch));
            var                     commit      = git.getRepository().parseCommit(head);
            // clear task dir
            FileUtils.delete(path.toFile(), FileUtils.RECURSIVE | FileUtils.IGNORE_ERRORS);
            Files.createDirectory(path);
            // load files
            for(var file: files) {
                String      file_path   = (String) file.get("path");
                String      file_name   = (String) file.get("file");
                // Keeps the last extension with its dot, e.g. stat_calculation.txt gives .txt. A
                // name without a dot comes back unchanged, so the saved name becomes the path plus
                // the whole file name.
                String      file_ext    = file_name.replaceFirst("^.*(\\.\\w+)$", "$1");
                String      repo_path   = file_path + "/" + file_name;
                try (TreeWalk               tree        = TreeWalk.forPath(git.getRepository(), repo_path, commit.getTree())) {
                    // TreeWalk.forPath returns null when the path is absent, and
                    // try-with-resources accepts a null resource. This check turns that case into
                    // an error with the path in its message.
                    Objects.requireNonNull(tree, "File not found in repository: " + repo_path);

                    ObjectLoader                loader      = git.getRepository().open(tree.getObjectId(0));
                    ByteArrayOutputStream       data        = new ByteArrayOutputStream();
                    // save to file
                    loader.copyTo(data);
                    // The path run with file job.py is written as run.py directly in the target
                    // directory. Two rows with the same path and extension write the same file,
                    // and the later one wins.
                    Files.write(path.resolve(file_path + file_ext), data.toByteArray());
                    // last commit touching this file
                    Iterable<RevCommit>         file_log    = git.log().add(head).addPath(repo_path).setMaxCount(1).call();
                    // add last commit info to file
                    StreamSupport.stream(file_log.spliterator(), false)
                        .forEach(x -> {
                            file.put("commit_hash", x.getId().getName());
                            file.put("commit_author", x.getAuthorIdent().getName());
                            file.put("commit_message", x.getFullMessage());
                            // Commit time is in seconds; multiplying by 1000L keeps the product in
                            // long, so 2,000,000,000 s becomes 2,000,000,000,000 ms without int
                            // overflow.
                            file.put("commit_time", new Timestamp(x.getCommitTime() * 1000L));
                        });
                }
            }
        }
        return files;
    }

}

/*
 * Starts one "ifrs-prc" process instance for a file, with data_snapshot taken from the file name
 * and fixed values for the other variables.
 */
package ru.quarara.ifrs.prc.camunda.services;

import java.io.File;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.camunda.bpm.engine.RuntimeService;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public final class ProcessStartService {

  private final RuntimeService camunda;

  public void start(File file) {
    // The pattern is unanchored and case-insensitive, so "x.JSON.gz" gives data_snapshot "x.gz".
    camunda.startProcessInstanceByKey("ifrs-prc", Map.of(
        "data_snapshot", file.getName().replaceFirst("(?i)\\.json", ""),
        "profile", "RegConfig",
        "data_in", true,
        "data_stage", false,
        "data_out", true,
        "data_out_send", true,
        "user", "system"
    ));
  }

}

/*
 * Hands a dump file to KafkaExchangeService.exportData and adds no logic of its own.
 */
package ru.quarara.ifrs.prc.camunda.services;

import java.io.File;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import ru.quarara.ifrs.prc.camunda.kafka.KafkaExchangeService;

@Service
@RequiredArgsConstructor
public class ProcessEndService {

    private final KafkaExchangeService service;

    public void end(File dump){
        service.exportData(dump);
    }
}

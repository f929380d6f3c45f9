/*
 * Subscribes to the spark-collateral topic with the inherited ProcessRunSparkService behaviour.
 * Its only code is a constructor that forwards the client builder and the Properties bean
 * qualified as collateral-properties.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-collateral")
public final class ProcessRunCollateralSparkService extends ProcessRunSparkService {

    public ProcessRunCollateralSparkService(KubernetesClientBuilder builder, @Qualifier("collateral-properties") Properties properties) {
        super(builder, properties);
    }

}

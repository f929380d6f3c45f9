/*
 * Starts the Spring Boot application and, through the Camunda starter annotation, registers it as
 * a Camunda process application.
 */
package ru.quarara.ifrs.prc.camunda;

import org.camunda.bpm.spring.boot.starter.annotation.EnableProcessApplication;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableProcessApplication
public class IfrsPrcCamundaSpringApplication {
    public static void main(String... args) {
        SpringApplication.run(IfrsPrcCamundaSpringApplication.class, args);
    }
}

create table if not exists prc_stat (
    pipeline_id           serial primary key,
    pipeline_prefix       text generated always as ('pipeline_' || pipeline_id) stored,
    pipeline_prefix_kuber text generated always as ('pipeline-' || pipeline_id) stored,
    data_snapshot         text,
    process_id            uuid,
    profile_id            uuid,
    profile               text,
    "user"                text,
    start_time            timestamp,
    end_time              timestamp
);

create table if not exists public.prc_stat_stage (
    pipeline_id    integer,
    path           text,
    file           text,
    commit_hash    text,
    commit_author  text,
    commit_message text,
    commit_time    timestamp
);

create table if not exists facade.profile (
    id     uuid primary key default gen_random_uuid(),
    "name" text,
    "user" text
);

create table if not exists facade.profile_stage (
    id   serial primary key,
    path text
);

create table if not exists facade.profile_profile_stage (
    profile_id       uuid,
    profile_stage_id integer,
    file             text,
    status           boolean
);

create table if not exists facade.stat (
    data_snapshot  text,
    reporting_date date,
    pipeline_id    integer,
    start_time     timestamp,
    end_time       timestamp
);

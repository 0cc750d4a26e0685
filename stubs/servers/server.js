// Stand-ins for the three servers the app talks to, which can't be had: the app's API server,
// the song catalogue (a SoundCloud-style API) and the chat server (REST history + Socket.IO).
// They do the real work on the data in data.json and the files in files/ (short WAV tones and PNG
// artwork); what the app sends (counts, sign-ins, song requests, synced playlists, chat messages)
// is kept in memory while the process runs.
//
//   node stubs/servers/server.js
//
// listens on 127.0.0.1: API 18080, catalogue 18081, chat 18082 (env HOST, API_PORT,
// CATALOGUE_PORT, CHAT_PORT change them). Errors are answered as {"error": "..."} with a 4xx status.
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const { Server } = require('socket.io');

const HOST = process.env.HOST || '127.0.0.1';
const API_PORT = Number(process.env.API_PORT || 18080);
const CATALOGUE_PORT = Number(process.env.CATALOGUE_PORT || 18081);
const CHAT_PORT = Number(process.env.CHAT_PORT || 18082);
const API_URL = `http://${HOST}:${API_PORT}/`;
const CATALOGUE_URL = `http://${HOST}:${CATALOGUE_PORT}/`;

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const FILES = path.join(__dirname, 'files');
const tracks = new Map(data.catalogue.tracks.map((t) => [String(t.id), { ...t }]));

// ---- shared helpers ----

function send(res, status, body) {
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
}

function fail(res, status, error) {
    send(res, status, { error });
}

function readBody(req) {
    return new Promise((resolve) => {
        const chunks = [];
        req.on('data', (c) => chunks.push(c));
        req.on('end', () => {
            const text = Buffer.concat(chunks).toString('utf8');
            if ((req.headers['content-type'] || '').startsWith('application/json')) {
                try {
                    resolve(JSON.parse(text || '{}'));
                } catch (e) {
                    resolve(null);
                }
            } else {
                resolve(Object.fromEntries(new URLSearchParams(text)));
            }
        });
    });
}

function sendFile(res, name, type) {
    const file = path.join(FILES, path.basename(name));
    if (!fs.existsSync(file)) return fail(res, 404, 'no such file');
    res.writeHead(200, { 'Content-Type': type, 'Content-Length': fs.statSync(file).size });
    fs.createReadStream(file).pipe(res);
}

// Routes are [method, regexp, handler(req, res, match, url)]; the first match answers.
function router(routes) {
    return async (req, res) => {
        const url = new URL(req.url, `http://${req.headers.host || HOST}`);
        for (const [method, pattern, handler] of routes) {
            const match = url.pathname.match(pattern);
            if (match && req.method === method) {
                try {
                    return await handler(req, res, match, url);
                } catch (e) {
                    return fail(res, 500, String(e));
                }
            }
        }
        fail(res, 404, 'not found');
    };
}

// ---- the song catalogue ----

function catalogueTrack(t) {
    return {
        id: t.id,
        title: t.title,
        description: t.description,
        artwork_url: CATALOGUE_URL + 'artwork/' + t.artwork,
        duration: t.duration,
        media: {
            transcodings: [
                { url: `${CATALOGUE_URL}media/${t.id}/stream/progressive`, snipped: false, format: { protocol: 'progressive' } },
            ],
        },
        publisher_metadata: { isrc: t.isrc, explicit: t.explicit },
    };
}

function withClientId(handler) {
    return (req, res, match, url) => {
        if (url.searchParams.get('client_id') !== data.catalogue.client_id) return fail(res, 401, 'invalid client_id');
        return handler(req, res, match, url);
    };
}

const catalogue = router([
    // Tracks whose title or description holds every word of q, in catalogue order, paged by limit and offset.
    ['GET', /^\/search\/tracks$/, withClientId((req, res, m, url) => {
        const words = (url.searchParams.get('q') || '').toLowerCase().split(/\s+/).filter(Boolean);
        const limit = Number(url.searchParams.get('limit') || 10);
        const offset = Number(url.searchParams.get('offset') || 0);
        const found = [...tracks.values()].filter((t) =>
            words.every((w) => (t.title + ' ' + t.description).toLowerCase().includes(w)));
        send(res, 200, { collection: found.slice(offset, offset + limit).map(catalogueTrack), total_results: found.length });
    })],
    ['GET', /^\/tracks\/(\d+)$/, withClientId((req, res, m) => {
        const t = tracks.get(m[1]);
        if (!t) return fail(res, 404, 'no such track');
        send(res, 200, catalogueTrack(t));
    })],
    // A transcoding's url answers with the url of the audio to play.
    ['GET', /^\/media\/(\d+)\/stream\/progressive$/, withClientId((req, res, m) => {
        const t = tracks.get(m[1]);
        if (!t) return fail(res, 404, 'no such track');
        send(res, 200, { url: CATALOGUE_URL + 'audio/' + t.audio });
    })],
    ['GET', /^\/audio\/([^/]+)$/, (req, res, m) => sendFile(res, m[1], 'audio/wav')],
    ['GET', /^\/artwork\/([^/]+)$/, (req, res, m) => sendFile(res, m[1], 'image/png')],
]);

// ---- the app's API server ----

// Users by email; each holds its API token and the playlists it synced, keyed by
// "<install time>:<local playlist id>".
const users = new Map();
const songRequests = [];

function song(t) {
    return {
        id: String(t.id),
        title: t.title,
        description: t.description,
        stream_url: CATALOGUE_URL + 'audio/' + t.audio,
        stream_type: 'direct',
        media_type: 'audio',
        artwork_url: CATALOGUE_URL + 'artwork/' + t.artwork,
        duration: t.duration,
        play_count: t.play_count,
        favorite_count: t.favorite_count,
    };
}

function playlist(p) {
    return {
        id: p.id,
        name: p.name,
        thumbnail_url: API_URL + 'images/' + p.image,
        color: p.color,
        type: 0,
        songs_count: p.tracks.length,
    };
}

function chart() {
    return [...tracks.values()].sort((a, b) => b.play_count - a.play_count).slice(0, data.api.chart_size).map(song);
}

const regularPlaylists = () => data.api.playlists.filter((p) => !p.featured);
const featuredPlaylists = () => data.api.playlists.filter((p) => p.featured);

function signedInUser(req) {
    const token = (req.headers.authorization || '').replace(/^Bearer /, '');
    return [...users.values()].find((u) => u.api_token === token);
}

function needUser(handler) {
    return async (req, res, match, url) => {
        const user = signedInUser(req);
        if (!user) return fail(res, 401, 'sign in first');
        return handler(req, res, match, url, user);
    };
}

function count(field) {
    return (req, res, m) => {
        const t = tracks.get(m[1]);
        if (!t) return fail(res, 404, 'no such song');
        t[field]++;
        send(res, 200, song(t));
    };
}

const api = router([
    ['GET', /^\/api\/v1\/config$/, (req, res) => send(res, 200, { ...data.api.config, sc_client_id: data.catalogue.client_id })],
    ['GET', /^\/api\/v1\/dashboard$/, (req, res) => send(res, 200, {
        banners: data.api.playlists.filter((p) => p.banner).map(playlist),
        chart: chart(),
        playlists: regularPlaylists().slice(0, data.api.dashboard_list_size).map(playlist),
        featured_playlists: featuredPlaylists().slice(0, data.api.dashboard_list_size).map(playlist),
    })],
    ['GET', /^\/api\/v1\/playlists$/, (req, res) => send(res, 200, { playlists: regularPlaylists().map(playlist), total: regularPlaylists().length })],
    ['GET', /^\/api\/v1\/playlists\/featured$/, (req, res) => send(res, 200, { playlists: featuredPlaylists().map(playlist), total: featuredPlaylists().length })],
    ['GET', /^\/api\/v1\/playlists\/(\d+)\/songs$/, (req, res, m) => {
        const p = data.api.playlists.find((x) => x.id === Number(m[1]));
        if (!p) return fail(res, 404, 'no such playlist');
        send(res, 200, p.tracks.map((id) => song(tracks.get(String(id)))));
    }],
    ['GET', /^\/api\/v1\/chart$/, (req, res) => send(res, 200, chart())],
    ['GET', /^\/images\/([^/]+)$/, (req, res, m) => sendFile(res, m[1], 'image/png')],
    // The id token is checked against the accounts the stand-in sign-in service knows; the first
    // login of an account creates its user, later ones return the same user and token.
    ['POST', /^\/api\/v1\/login$/, async (req, res) => {
        const body = await readBody(req);
        if (body.provider !== 'google') return fail(res, 400, 'unknown provider');
        const account = data.api.accounts.find((a) => a.id_token === body.id_token);
        if (!account) return fail(res, 401, 'invalid id token');
        if (!users.has(account.email)) {
            const id = users.size + 1;
            users.set(account.email, {
                id, name: account.name, email: account.email,
                color: data.api.user_colors[(id - 1) % data.api.user_colors.length],
                api_token: crypto.randomBytes(16).toString('hex'), playlists: new Map(),
            });
        }
        const { playlists, ...user } = users.get(account.email);
        send(res, 200, user);
    }],
    // Kept with the signed-in user, if any.
    ['POST', /^\/api\/v1\/songs\/request$/, async (req, res) => {
        const body = await readBody(req);
        const title = (body.title || '').trim();
        if (!title) return fail(res, 422, 'title is required');
        const user = signedInUser(req);
        const request = { id: songRequests.length + 1, title, user_id: user ? user.id : null, created_at: Date.now() };
        songRequests.push(request);
        send(res, 201, request);
    }],
    ['POST', /^\/api\/v1\/songs\/(\d+)\/play$/, count('play_count')],
    ['POST', /^\/api\/v1\/songs\/(\d+)\/favorite$/, count('favorite_count')],
    // Body: install_time, playlists [{id, name}], playlist_songs [{songId, playlistId}], songs.
    // Known playlists and links are kept as they are; the answer counts what was new and what
    // the user now has.
    ['POST', /^\/api\/v1\/sync\/playlists$/, needUser(async (req, res, m, url, user) => {
        const body = await readBody(req);
        if (!body || !body.install_time) return fail(res, 422, 'install_time is required');
        const key = (id) => body.install_time + ':' + id;
        const place = (id) => user.playlists.get(key(id)) ||
            user.playlists.set(key(id), { id, name: null, songs: new Map() }).get(key(id));
        let addedPlaylists = 0;
        let addedSongs = 0;
        for (const p of body.playlists || []) {
            if (!user.playlists.has(key(p.id))) addedPlaylists++;
            place(p.id).name = p.name;
        }
        const songsById = new Map((body.songs || []).map((s) => [String(s.id), s]));
        for (const link of body.playlist_songs || []) {
            const songs = place(link.playlistId).songs;
            const id = String(link.songId);
            if (!songs.has(id)) addedSongs++;
            songs.set(id, songsById.get(id) || songs.get(id) || null);
        }
        send(res, 200, {
            added_playlists: addedPlaylists,
            added_songs: addedSongs,
            playlists: user.playlists.size,
            playlist_songs: [...user.playlists.values()].reduce((n, p) => n + p.songs.size, 0),
        });
    })],
    // Takes the song out of the user's playlists with that local id.
    ['POST', /^\/api\/v1\/sync\/remove-song$/, needUser(async (req, res, m, url, user) => {
        const body = await readBody(req);
        let removed = 0;
        for (const p of user.playlists.values()) {
            if (p.id === Number(body.playlist_id) && p.songs.delete(String(body.song_id))) removed++;
        }
        send(res, 200, { removed });
    })],
    ['POST', /^\/api\/v1\/sync\/remove-playlist$/, needUser(async (req, res, m, url, user) => {
        const body = await readBody(req);
        const removed = user.playlists.delete(body.install_time + ':' + Number(body.playlist_id)) ? 1 : 0;
        send(res, 200, { removed });
    })],
]);

// ---- the chat server ----

const messages = data.chat.messages.slice();

const chatHttp = http.createServer(router([
    ['GET', /^\/api\/v1\/messages$/, (req, res) => send(res, 200, messages)],
]));

// allowEIO3 lets socket.io-client for Java 1.0.0 (Engine.IO v3) connect.
const io = new Server(chatHttp, { allowEIO3: true, serveClient: false });
io.on('connection', (socket) => {
    // A message sent under the config's send event is kept and passed on to the other clients.
    socket.on(data.api.config.event_send, (msg) => {
        if (!msg || typeof msg !== 'object') return;
        if (!msg.created_at) msg.created_at = Date.now();
        messages.push(msg);
        socket.broadcast.emit(data.api.config.message_event, msg);
    });
});

http.createServer(api).listen(API_PORT, HOST, () => console.log(`API server on ${API_URL}`));
http.createServer(catalogue).listen(CATALOGUE_PORT, HOST, () => console.log(`catalogue on ${CATALOGUE_URL}`));
chatHttp.listen(CHAT_PORT, HOST, () => console.log(`chat server on http://${HOST}:${CHAT_PORT}/`));

// Stand-in backend on this machine: the real parse-server (users, TestResults, analytics) on
// PostgreSQL, plus the app's remote config JSON and the app-redirect script text, read from the
// files beside this one on every request.
const fs = require('fs');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

async function main() {
  const app = express();
  const server = new ParseServer({
    appId: process.env.APP_ID || 'teoapp',
    masterKey: process.env.MASTER_KEY || 'masterkey',
    clientKey: process.env.CLIENT_KEY || 'clientkey',
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
    serverURL: 'http://127.0.0.1:1337/parse',
    allowClientClassCreation: true,
    enableAnonymousUsers: true,
    masterKeyIps: ['127.0.0.1', '::1'],
    verbose: !!process.env.VERBOSE,
  });
  await server.start();
  app.use('/parse', server.app);
  app.get('/app_data/android.php', (req, res) => {
    res.type('application/json; charset=utf-8').send(fs.readFileSync(path.join(__dirname, 'config.json'), 'utf8'));
  });
  app.get('/redirect/script.js', (req, res) => {
    res.type('text/plain; charset=utf-8').send(fs.readFileSync(path.join(__dirname, 'redirect.txt'), 'utf8').trim());
  });
  app.listen(1337, '127.0.0.1', () => console.log('stand-in server listening on 127.0.0.1:1337'));
}
main().catch(e => { console.error(e); process.exit(1); });
